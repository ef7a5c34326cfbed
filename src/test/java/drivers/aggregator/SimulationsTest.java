package drivers.aggregator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import data_processors.aggregators.utility.AlleleFrequencyEstimator;
import drivers.Programs;

/**
 * Runs the simulations as they are: each draws populations around a known Fst and prints its estimates.
 */
public class SimulationsTest {
	static String run(Programs.Program program) {
		return Programs.run(program, "");
	}

	static double last(String line) {
		return Double.parseDouble(line.substring(line.lastIndexOf(' ') + 1));
	}

	@Test
	public void singleDriverRecoversItsFst() {
		String[] lines = run(SimulatedSingleDriver::main).split("\n");
		assertEquals(0.001, last(lines[1]), 0.0002);
		assertEquals(1.0, last(lines[2]), 0.05);
	}

	@Test
	public void doubleAndTripleDriversPrintTheirAverages() {
		// an average over re-estimated Fsts comes out at 1 by construction
		String[] double_lines = run(SimulatedDoubleDriver::main).split("\n");
		assertTrue(double_lines[1].startsWith("fst estimates: [0.0"));
		assertEquals(1.0, last(double_lines[7]), 0.01);
		String[] triple = run(SimulatedTripleDriver::main).split("\n");
		assertTrue(triple[0].startsWith("fsts:\t["));
		assertEquals(1.0, last(triple[5]), 0.01);
	}

	@Test
	public void treeDriverEstimatesTheBranchesAndWritesTheStatistics() throws Exception {
		try {
			String[] lines = run(SimulatedTreeDriver::main).split("\n");
			String[] estimates = lines[lines.length - 2].replaceAll("[\\[\\],]", "").split("\\s+");
			for (int i = 0; i < 3; i++) {
				assertEquals(0.01, Double.parseDouble(estimates[i]), 0.002);
			}
			// the first SNP written is the first whose central frequency lies within 0.05 and 0.95: any of them
			assertTrue(Files.readAllLines(new File("output1").toPath()).get(0).matches("(\\d+)\t\\1\tA\tG(\t[-0-9.E]+){3}"));
		} finally {
			for (int i = 1; i <= 3; i++) {
				new File("output" + i).delete();
			}
		}
	}

	@Test
	public void alleleFrequencyEstimatorPrintsLikelihoodsAndEstimates() {
		String[] lines = run(AlleleFrequencyEstimator::main).split("\n");
		assertEquals(6, lines.length);
		assertEquals(0.2, Double.parseDouble(lines[5]), 0.01);
	}
}
