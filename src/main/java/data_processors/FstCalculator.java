/*
 * Estimates Fst between two populations from SNPs they share. For each id of population 1 that is
 * not ignored, present in both populations and not ambiguously aligned, it adds a bias-corrected
 * squared frequency difference to a numerator and p(1-p) of the count-weighted mean frequency to a
 * denominator. The result is the numerator over twice the denominator.
 */
package data_processors;

import data_types.AbstractSnp;
import data_types.AbstractSnpPopulation;

import java.util.Collection;
import java.util.Set;

public class FstCalculator {

	private AbstractSnpPopulation m_population_1;
	private AbstractSnpPopulation m_population_2;
	/**
	 * A null set means no SNP is ignored.
	 */
	private Set<String> m_ignore_snps;

	public FstCalculator(AbstractSnpPopulation population_1,
			AbstractSnpPopulation population_2) {
		this(population_1, population_2, null);
	}

	public FstCalculator(AbstractSnpPopulation population_1,
			AbstractSnpPopulation population_2, Set<String> ids) {
		m_population_1 = population_1;
		m_population_2 = population_2;
		m_ignore_snps = ids;
	}

	/**
	 * Calculates the Fst given the provided populations, skipping
	 * ambiguous SNPs and any SNPs given to the constructor to ignore.
	 * @return The calculated Fst value.
	 */
	public double calculate() {
		Collection<String> snp_ids = m_population_1.getSnpIds();

		double n = 0;
		double expected_variance_sum = 0;
		for (String snp_id : snp_ids) {
			if (m_ignore_snps != null && m_ignore_snps.contains(snp_id))
				continue;

			AbstractSnp snp1 = m_population_1.getSnp(snp_id);
			AbstractSnp snp2 = m_population_2.getSnp(snp_id);

			if (snp2 == null || snp1 == null)
				continue;
			assert snp1.isValidAlignment(snp2);
			if (snp1.isAmbiguousAlignment(snp2))
				continue;

			double snp1_1_freq = snp1.getOneAlleleFrequency();
			// Also normalizes snp2's allele frequency if need be.
			double snp2_1_freq = snp2.getOneAlleleFrequency(snp1);

			double snp1_c = snp1.getAlleleCount();
			double snp2_c = snp2.getAlleleCount();
			// Weights each population's frequency by its allele count; for example 0.2 over 100
			// alleles and 0.5 over 50 give (20 + 25) / 150 = 0.3.
			double average_freq = (snp1_1_freq * snp1_c + snp2_1_freq * snp2_c)
					/ (snp1_c + snp2_c);
			double variance_component = (snp1_1_freq - snp2_1_freq)
					* (snp1_1_freq - snp2_1_freq);

			double expected_variance_component = average_freq
					* (1 - average_freq);

			// Subtracts the sampling noise expected from each sample size from the squared
			// difference. Continuing the example: 0.09 - 0.21/100 - 0.21/50 = 0.0837.
			double n_component = variance_component
					- expected_variance_component / snp1_c
					- expected_variance_component / snp2_c;

			expected_variance_sum += expected_variance_component;
			
			n += n_component;
		}

		// With the single SNP above, this gives 0.0837 / (2 * 0.21) ≈ 0.199; if no SNP passes the
		// filters, the result is 0/0, which is NaN.
		double fst = n / (2 * expected_variance_sum);
		return fst;
	}
}
