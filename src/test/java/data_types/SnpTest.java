/*
 * Checks AbstractSnp's counting, allele alignment and mixing through Snp, CombinedSnp and
 * SubtractingSnp, with each expected frequency worked out by hand from the genotype counts.
 */
package data_types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SnpTest {
	private static final double EPSILON = 1e-9;

	/** 3 individuals 0, 1 individual 1, 0 individuals 2, 1 missing: zero-allele frequency 7/8 */
	private static Snp snp(char reference, char derived) {
		return new Snp(3, 1, 0, 1, 1, 100, "rs1", reference, derived);
	}

	@Test
	public void countsGiveAlleleCountAndFrequencies() {
		Snp snp = snp('A', 'G');
		// The allele count 2·(3+1+0) = 8 leaves the missing individual out; the zero allele is
		// carried 2·3 + 1 = 7 times.
		assertEquals(8, snp.getAlleleCount(), EPSILON);
		assertEquals(4, snp.getGenotypeCount(), EPSILON);
		assertEquals(7.0 / 8, snp.getZeroAlleleFrequency(), EPSILON);
		assertEquals(1.0 / 8, snp.getOneAlleleFrequency(), EPSILON);
		assertEquals(1.0 / 8, snp.getMinorAlleleFrequency(), EPSILON);
		// One missing individual out of five.
		assertEquals(1.0 / 5, snp.getMissingDataPercentage(), EPSILON);
	}

	@Test
	public void alignsDirectSwappedAndFlippedAlleles() {
		Snp wrt = snp('A', 'G');
		assertEquals(1.0 / 8, snp('A', 'G').getOneAlleleFrequency(wrt), EPSILON);
		// G/A matches A/G directly with the alleles swapped, so wrt's derived G is this SNP's
		// reference and the zero-allele frequency 7/8 comes back.
		assertEquals(7.0 / 8, snp('G', 'A').getOneAlleleFrequency(wrt), EPSILON);
		// T/C fails the direct match, so G is complemented to C, which is this SNP's derived
		// allele.
		assertEquals(1.0 / 8, snp('T', 'C').getOneAlleleFrequency(wrt), EPSILON);
		assertEquals(7.0 / 8, snp('C', 'T').getOneAlleleFrequency(wrt), EPSILON);
		for (Snp other : new Snp[] {snp('A', 'G'), snp('G', 'A'), snp('T', 'C'), snp('C', 'T')}) {
			assertTrue(other.isValidAlignment(wrt));
			assertFalse(other.isAmbiguousAlignment(wrt));
		}
	}

	@Test
	public void complementaryOrMismatchedAllelesAreAmbiguous() {
		// A/T: a swap can't be told from a strand flip
		assertTrue(snp('A', 'T').isValidAlignment(snp('T', 'A')));
		assertTrue(snp('A', 'T').isAmbiguousAlignment(snp('T', 'A')));
		assertTrue(snp('A', 'G').isAmbiguousAlignment(snp('C', 'G')));
		assertFalse(snp('A', 'G').isValidAlignment(snp('A', 'C')));
		assertTrue(snp('A', 'G').isAmbiguousAlignment(snp('A', 'C')));
		// direct matching comes before a strand flip
		assertEquals(7.0 / 8, snp('T', 'A').getOneAlleleFrequency(snp('A', 'T')), EPSILON);
	}

	@Test
	public void combinedSnpMixesAlignedFrequencies() {
		Snp first = new Snp(1, 0, 1, 0, 1, 100, "rs1", 'A', 'G'); // one-allele frequency 1/2, 4 alleles
		// All four individuals carry two copies of A, first's reference, so second's aligned
		// derived frequency is 0 and the mix is 0.25 · 0.5 + 0.75 · 0.
		Snp second = new Snp(0, 0, 4, 0, 1, 100, "rs1", 'G', 'A'); // aligned to first: 0, 8 alleles
		CombinedSnp combined = new CombinedSnp(first, second, 0.25);
		assertEquals(0.25 * 0.5, combined.getOneAlleleFrequency(), EPSILON);
		assertEquals(1 / (0.0625 / 4 + 0.5625 / 8), combined.getAlleleCount(), EPSILON);
		assertEquals('G', combined.getDerived());
	}

	@Test
	public void subtractingSnpRemovesTheAdmixedComponent() {
		Snp from = new Snp(1, 0, 1, 0, 1, 100, "rs1", 'A', 'G'); // 1/2, 4 alleles
		// T/C is A/G on the other strand; with all four individuals homozygous for T, its
		// frequency of from's derived G, aligned through the complement C, is 0.
		Snp subtracted = new Snp(4, 0, 0, 0, 1, 100, "rs1", 'T', 'C'); // flipped: 0, 8 alleles
		SubtractingSnp rest = new SubtractingSnp(from, subtracted, 0.2);
		assertEquals(0.5 / 0.8, rest.getOneAlleleFrequency(), EPSILON);
		assertEquals(0.64 / (0.25 + 0.04 / 8), rest.getAlleleCount(), EPSILON);
		// kept within [0, 1]
		assertEquals(1, new SubtractingSnp(from, subtracted, 0.6).getOneAlleleFrequency(), EPSILON);
	}
}
