/*
 * Estimates a pooled FST between two populations from sites read in step from both readers. For
 * each site it optionally keeps only listed IDs and drops sites where either population's allele
 * frequency lies within the threshold of 0 or 1. It then adds a sample-size-corrected squared
 * frequency difference to a numerator and the pooled p(1-p) to a denominator. It returns their
 * ratio and prints diagnostic totals to standard error.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

public class OtherFstAggregator {
	/**
	 * Steps through both population readers together; each next() yields a list whose index 0 and
	 * 1 come from population 1 and 2.
	 */
	private MultipleQueueReader m_reader;
	private AbstractAggregatingReader m_population_1;
	private AbstractAggregatingReader m_population_2;
	private double m_threshold;
	/**
	 * When null, no ID filter is applied; otherwise only sites whose population-1 ID is in the set
	 * are used.
	 */
	private Set<String> m_only = null;

	public OtherFstAggregator(AbstractAggregatingReader population_1,
			AbstractAggregatingReader population_2, double threshold) {
		this(population_1, population_2, threshold, null);
	}

	public OtherFstAggregator(AbstractAggregatingReader population_1,
			AbstractAggregatingReader population_2, double threshold,
			Set<String> only) {
		this.m_population_1 = population_1;
		this.m_population_2 = population_2;
		this.m_reader = new MultipleQueueReader(this.m_population_1,
				this.m_population_2);
		this.m_threshold = threshold;
		this.m_only = only;
	}

	public double calculate() {
		double n = 0;
		double expected_variance_sum = 0;
		double sum = 0;
		int s = 0;
		int doublyfixed_count = 0;
		int count = 0;
		while (this.m_reader.hasNext()) {
			// Counts every site read, before any filtering, so the printed count includes skipped
			// sites.
			count++;
			List<AbstractSnp> p = this.m_reader.next();
			AbstractSnp snp1 = p.get(0);
			AbstractSnp snp2 = p.get(1);
			if ((m_only != null) && (!m_only.contains(snp1.getId()))) {
				continue;
			}

			double snp1_1_freq = snp1.getOneAlleleFrequency();
			// The population-2 frequency is taken for the same allele as population 1, so the two
			// values are comparable.
			double snp2_1_freq = snp2.getOneAlleleFrequency(snp1);
			if (snp1_1_freq < m_threshold
					|| (1 - snp1_1_freq) < m_threshold
					|| snp2_1_freq < m_threshold
					|| (1 - snp2_1_freq) < m_threshold) {
				continue;
			}
			double snp1_c = snp1.getAlleleCount();
			double snp2_c = snp2.getAlleleCount();
			// Allele-count-weighted mean frequency; e.g. 0.6 with 100 alleles and 0.4 with 100
			// alleles gives 0.5.
			double average_freq = (snp1_1_freq * snp1_c + snp2_1_freq * snp2_c)
					/ (snp1_c + snp2_c);

			double variance_component = (snp1_1_freq - snp2_1_freq)
					* (snp1_1_freq - snp2_1_freq);

			double expected_variance_component = average_freq * (1 - average_freq);
			if (expected_variance_component == 0) {
				doublyfixed_count++;
				continue;
			}

			// Per-site ratio form, averaged only in the printed fst2; e.g. 0.04/0.25 - 0.01 - 0.01
			// = 0.14.
			sum += variance_component / expected_variance_component - 1.0
					/ snp1_c - 1.0 / snp2_c;
			s++;

			// Continuing the example, 0.04 - 0.25/100 - 0.25/100 = 0.035 is added to the
			// numerator.
			double n_component = variance_component
					- (expected_variance_component / snp1_c)
					- (expected_variance_component / snp2_c);
			expected_variance_sum += expected_variance_component;
			n += n_component;
		}

		System.err.println(count);
		System.err.println("threshold " + this.m_threshold);
		System.err.println("doubly fixed " + doublyfixed_count);
		System.err.println("n = " + n);
		System.err.println("expectedvarsum = " + expected_variance_sum);
		System.err.println("d = " + sum);
		System.err.println("s = " + s);
		System.err.println("fst2 = " + (sum / (2 * s)));
		// If no site passes the filters, both sums stay 0 and the result is NaN.
		double fst = n / (2 * expected_variance_sum);
		return fst;
	}
}
