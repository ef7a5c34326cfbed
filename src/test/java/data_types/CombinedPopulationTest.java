/*
 * Mixes two hand-made populations and checks which SNPs survive and the mixed frequency of the one
 * that does.
 */
package data_types;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CombinedPopulationTest {
	@Test
	public void holdsSharedUnambiguousSnpsOfTheFirst() {
		SnpPopulation first = new SnpPopulation("first", Arrays.asList(
				new Snp(1, 1, 1, 0, 1, 10, "rs1", 'A', 'G'),
				new Snp(1, 1, 1, 0, 1, 20, "rs2", 'A', 'T'),
				new Snp(1, 1, 1, 0, 1, 30, "rs3", 'C', 'T'),
				new Snp(1, 1, 1, 0, 1, 40, "rs4", 'C', 'T')));
		SnpPopulation second = new SnpPopulation("second", Arrays.asList(
				new Snp(2, 1, 0, 0, 1, 40, "rs4", 'C', 'T'),
				new Snp(2, 1, 0, 0, 1, 10, "rs1", 'A', 'C'),
				new Snp(2, 1, 0, 0, 1, 20, "rs2", 'A', 'T')));
		CombinedPopulation combined = new CombinedPopulation("mix", first, second, 0.5);
		List<String> ids = new ArrayList<String>(combined.getSnpIds());
		// rs3 is missing from second, rs1 pairs A/G with A/C on neither strand, and rs2's A/T is
		// strand-ambiguous, so only rs4 remains.
		assertEquals(Arrays.asList("rs4"), ids);
		// rs4's derived frequency is 3/6 in first and 1/6 in second, mixed half and half.
		assertEquals(0.5 * 0.5 + 0.5 / 6, combined.getSnp("rs4").getOneAlleleFrequency(), 1e-9);
	}
}
