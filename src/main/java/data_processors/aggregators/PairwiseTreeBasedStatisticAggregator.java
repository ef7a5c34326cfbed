/*
 * Computes a per-site statistic for three populations, averages it and prints its distribution.
 * Pairwise FST values passed in set the expected variances. Sites are read in step from the three
 * readers, with optional exclusion by the first population's ID. Sites where the pooled frequency
 * of population 1 with 2, or of 1 with 3, is 0 or 1 are skipped. For each remaining site, a
 * weighted mean shift is removed from the two frequency differences, and the explained part is
 * scaled and accumulated.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

import utility.DistributionChecker;

public class PairwiseTreeBasedStatisticAggregator {
	private AbstractAggregatingReader m_population_1;
	private AbstractAggregatingReader m_population_2;
	private AbstractAggregatingReader m_population_3;
	private MultipleQueueReader m_reader;
	/**
	 * Read at indexes 0, 1 and 2 only, so the array needs at least three entries.
	 */
	private double[] m_fsts;
	/**
	 * Despite being built from ids, sites whose population-1 ID is in this set are excluded; null
	 * excludes none.
	 */
	private Set<String> m_ignore_snps;
	
	public PairwiseTreeBasedStatisticAggregator(
					AbstractAggregatingReader population_1,
					AbstractAggregatingReader population_2,
					AbstractAggregatingReader population_3,
					double[] fsts){
		this(population_1, population_2, population_3, null, fsts);
	}

	public PairwiseTreeBasedStatisticAggregator(
					AbstractAggregatingReader population_1,
					AbstractAggregatingReader population_2,
					AbstractAggregatingReader population_3,
					Set<String> ids, double[] fsts){
		this.m_population_1 = population_1;
		this.m_population_2 = population_2;
		this.m_population_3 = population_3;
		this.m_ignore_snps = ids;
		this.m_fsts = fsts;

		this.m_reader = new MultipleQueueReader(
			this.m_population_1, this.m_population_2, this.m_population_3);

	}

	public double produce(){
		double average = 0.0;
		int count = 0;

		// Every accepted site's statistic is added here so its cumulative distribution can be
		// printed at the end.
		DistributionChecker checker = new DistributionChecker(
					.004, .02, .06, .15, .46, 1.07, 1.64, 2.71, 3.84, 6.64);

		while(m_reader.hasNext()){
			
			List<AbstractSnp> null_snps = m_reader.next();

			AbstractSnp snp1 = null_snps.get(0);

			if(m_ignore_snps == null || !m_ignore_snps.contains(snp1.getId())){

				// frequencies relative to the first population's allele
				double f3 = null_snps.get(2).getOneAlleleFrequency(snp1);
				double f2 = null_snps.get(1).getOneAlleleFrequency(snp1);
				double f1 = snp1.getOneAlleleFrequency();
				double f12_avg = (f1+f2)/2.0;
				double f13_avg = (f1+f3)/2.0;
				
				// Any pooled frequency of exactly 0 or 1 would make a variance below zero and the
				// divisions infinite, so such sites are skipped.
				if(f12_avg*(1.0 - f12_avg)*f13_avg*(1.0 - f13_avg) == 0){
					System.err.println("kill");
					continue;
				}

				// Expected drift-plus-sampling variance factor for the 1–2 difference: the FST
				// terms plus inverse allele counts of both samples.
				double variance_comp_12 =
					2.0*(m_fsts[0] + m_fsts[1])	+
					1.0/null_snps.get(0).getAlleleCount()	+
					1.0/null_snps.get(1).getAlleleCount();

				double variance_comp_13 =
					2.0*(m_fsts[0] + m_fsts[2])	+
					1.0/null_snps.get(0).getAlleleCount()	+
					1.0/null_snps.get(2).getAlleleCount();

				//V_12(ω) and V_13(ω)
				double variance_12 = f12_avg * (1.0-f12_avg)*variance_comp_12;
				double variance_13 = f13_avg * (1.0-f13_avg)*variance_comp_13;

				//W(ω)
				double numerator = (1.0-f12_avg)*(f12_avg)*(f3 - f1)*(m_fsts[0] + m_fsts[1])
									+ (1.0-f13_avg)*(f13_avg)*(f2 - f1)*(m_fsts[0] + m_fsts[2]);

				numerator *= numerator;

				//U(ω)
				double denomenator = (-2)*(-1 + f12_avg)*(f12_avg)*
						(-1 + f13_avg)*(f13_avg)*
						(m_fsts[0] + m_fsts[1])*(m_fsts[0] + m_fsts[2])*
						(-f12_avg*(m_fsts[0] + m_fsts[1]) + (f12_avg)*(f12_avg)*(m_fsts[0] + m_fsts[1]) +
						(-1 + f13_avg)*(f13_avg)*(m_fsts[0] + m_fsts[2]));

				double v_prime_12 =
					2.0*m_fsts[1] +
					1.0/null_snps.get(0).getAlleleCount() +
					1.0/null_snps.get(1).getAlleleCount(); 

				double v_prime_13 =
					2.0*m_fsts[2] +
					1.0/null_snps.get(0).getAlleleCount() +
					1.0/null_snps.get(2).getAlleleCount();

				double var_12 = (v_prime_12)*f12_avg*(1.0-f12_avg);
				double var_13 = (v_prime_13)*f13_avg*(1.0-f13_avg);

				// s_omega
				double s = (f1 - f2)/variance_12 + (f1 - f3)/variance_13;
				s /= (1.0/variance_12 + 1.0/variance_13);
				// Drop in weighted squared error after shifting by s; in the example (0.04+0.01)/v
				// - (0.0025+0.0025)/v = 0.045/v.
				double sum = (f2 - f1)*(f2 - f1)/variance_12 + (f3 - f1)*(f3 - f1)/variance_13 -
					((f2 - f1 + s)*(f2 - f1 + s)/variance_12
					+ (f3 - f1 + s)*(f3 - f1 + s)/variance_13);

				// Rescales by (4F0+F1+F2)/(2F0+F1+F2); with all three FSTs at 0.1 this divides the
				// sum by 1.5.
				sum /= ((4*m_fsts[0] + m_fsts[1] + m_fsts[2])/(2*m_fsts[0] + m_fsts[1] + m_fsts[2]));

				checker.add(sum);

				average += sum;
				count++;
			}

		}
		checker.printCdf();

		// If every site was excluded or skipped, count is 0 and 0.0/0 yields NaN.
		return average/count;
	}
}
