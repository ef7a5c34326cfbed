/*
 * Alternately re-estimates one Fst per population and one central zero-allele frequency per snp
 * until the Fst values settle. The list holds one inner list per population, and the inner lists
 * are read by the same snp index, so they must share a length. Each pass prints the current Fst
 * array.
 */
package utility;

import data_types.SimulatedSnp;

import java.util.Arrays;
import java.util.List;

public class EstimateMeanVariance {

	public static void estimate (List<List<SimulatedSnp>> snps) {
		double[] d = new double[snps.get(0).size()];
		double[] fsts = new double[snps.size()];
		for (int i = 0; i < d.length; i++) {
			for (int j = 0; j < snps.size(); j++) {
				d[i] += snps.get(j).get(i).getZeroAlleleFrequency()/snps.size();
			}
		}
		// Starting above the tolerance forces at least one pass; fsts begins at zeros, so the
		// first difference is the size of the first estimates.
		double rms_diff = 10;
		while(rms_diff > 0.0001) {
			rms_diff = 0;
			for (int j = 0; j < fsts.length; j++) {
				double sum = 0;
				for (int i = 0; i < d.length; i++) {
					double f = snps.get(j).get(i).getZeroAlleleFrequency();
					double fc = d[i];
					sum += (f-fc)*(f-fc)/(2*d.length*fc*(1-fc));
				}
				rms_diff += (fsts[j] - sum)*(fsts[j] - sum);
				fsts[j] = sum;
			}
			rms_diff = Math.sqrt(rms_diff);
			for (int i = 0; i < d.length; i++) {
				double variance_sum = 0;
				double frequency_sum = 0;
				for (int j = 0; j < fsts.length; j++) {
					double f = snps.get(j).get(i).getZeroAlleleFrequency();
					// The expected variance of a population's frequency is used as an inverse
					// weight, so populations with lower Fst pull d[i] harder.
					double variance = 2*fsts[j]*d[i]*(1-d[i]);
					variance_sum += 1/variance;
					frequency_sum += f/variance;
				}
				d[i] = frequency_sum/variance_sum;
			}
			System.out.println(Arrays.toString(fsts));
		}
	}
}
