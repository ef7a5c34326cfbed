package utility;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import data_types.SimulatedSnp;

import drivers.Programs;

/**
 * Estimates the Fsts of three populations, typed at four SNPs, around their central frequencies.
 */
public class EstimateMeanVarianceTest {
	@Test(timeout = 10000)
	public void estimateStopsOnceTheFstsSettle() {
		double[][] frequencies = {{0.2, 0.5, 0.7, 0.4}, {0.3, 0.45, 0.6, 0.5}, {0.25, 0.6, 0.8, 0.35}};
		List<List<SimulatedSnp>> snps = new ArrayList<List<SimulatedSnp>>();
		for (double[] population : frequencies) {
			List<SimulatedSnp> row = new ArrayList<SimulatedSnp>();
			for (int i = 0; i < population.length; i++) {
				row.add(new SimulatedSnp("rs" + i, 100, population[i]));
			}
			snps.add(row);
		}
		String[] printed = Programs.run(args -> EstimateMeanVariance.estimate(snps), "").trim().split("\n");
		// each line holds the Fsts of one round; the last round changed them by less than 0.0001
		String[] last = printed[printed.length - 1].replaceAll("[\\[\\]]", "").split(", ");
		String[] previous = printed[printed.length - 2].replaceAll("[\\[\\]]", "").split(", ");
		double change = 0;
		for (int j = 0; j < last.length; j++) {
			change += Math.pow(Double.parseDouble(last[j]) - Double.parseDouble(previous[j]), 2);
		}
		assertTrue(Math.sqrt(change) < 0.0001);
	}
}
