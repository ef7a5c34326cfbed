/*
 * Runs each tree aggregator on three readers over one shared genotype data set, capturing its
 * printed text with Programs.run. The returned value is checked against a figure recomputed from
 * the genotype file, the aggregator's own last printed line, a sibling aggregator or a driver's
 * output. Results leave the lambdas through the m_result field, since a lambda can't assign a
 * local variable.
 */
package data_processors.aggregators;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleAggregatingReader;

import drivers.Programs;

/**
 * Calls the tree aggregators that no program calls, as a caller would, over the readers of the
 * test populations A, B and C.
 */
public class TreeStatisticsTest {
	private static final String DATA = drivers.aggregator.OperationsFileDriverTest.DATA;
	/**
	 * The third value, 0.02, is the only one the expected figure below uses.
	 */
	private static final double[] FSTS = {0.1, 0.05, 0.02};

	private double m_result;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every reader opens the same .snp, .geno and .ind files and differs only in the population
	 * name passed to it.
	 */
	static AbstractAggregatingReader reader(String population) {
		return new MultipleAggregatingReader(population, DATA + ".snp", DATA + ".geno", DATA + ".ind", population);
	}

	/** The last line printed. */
	static String last(String printed) {
		// Trimming first drops the trailing newline; with a single line, lastIndexOf gives -1 and
		// the whole string is kept.
		String trimmed = printed.trim();
		return trimmed.substring(trimmed.lastIndexOf('\n') + 1);
	}

	@Test
	public void treeBasedStatisticLeavesTheOutgroupTerm() throws Exception {
		String printed = Programs.run(args -> m_result = new TreeBasedStatisticAggregator(reader("A"), reader("B"), reader("C"), FSTS).produce(), "");
		// the null and causal terms of A and B cancel: what is left is C's distance from 1/2
		List<String> genotypes = Files.readAllLines(new File(DATA + ".geno").toPath());
		double expected = 0;
		for (String line : genotypes) {
			double derived = 0;
			for (char c : line.substring(16).toCharArray()) {
				derived += c - '0';
			}
			// Averages over the genotype lines the squared distance from 1/2 of the digit sum from
			// index 16 on, divided by 16, then scales it by (2·0.02 + 1/16)·0.25 = 0.025625; a
			// digit sum of 12 gives (0.75 − 0.5)² / 0.025625 ≈ 2.44.
			expected += (derived / 16 - 0.5) * (derived / 16 - 0.5) / ((2 * FSTS[2] + 1.0 / 16) * 0.25) / genotypes.size();
		}
		assertEquals(expected, m_result, 1e-9);
		assertEquals("E[chi] = " + m_result, last(printed));
	}

	@Test
	public void pairwiseTreeBasedStatisticPrintsItsDistribution() {
		String printed = Programs.run(args -> m_result = new PairwiseTreeBasedStatisticAggregator(reader("A"), reader("B"), reader("C"), FSTS).produce(), "");
		assertEquals("E[chi] = " + m_result, last(printed));
	}

	@Test
	public void optimalActualAlphaMatchesTheOptimalaCommand() {
		Programs.run(args -> m_result = new FstAlphaAggregator(reader("A"), reader("B"), reader("C"), null).calculate(), "");
		assertEquals(m_result, new OptimalActualAlphaAggregator(reader("A"), reader("B"), reader("C"), null).calculate(), 1e-9);
	}

	@Test
	public void optimalAlphaMatchesOptimalAlphaDriver() throws Exception {
		String populations = Programs.file(folder, "MULTIPLE " + DATA + ".snp " + DATA + ".ind " + DATA + ".geno A B C\n");
		String printed = Programs.run(drivers.OptimalAlphaDriver::main, "", populations, "A", "B", "C");
		Programs.run(args -> m_result = new OptimalAlphaAggregator(reader("A"), reader("B"), reader("C"), null).calculate(), "");
		assertEquals(Double.parseDouble(last(printed)), m_result, 1e-9);
	}
}
