package data_processors;

import data_types.AbstractSnp;
import data_types.AbstractSnpPopulation;

import java.util.Collection;

/**
 * Fits one alpha across the SNPs held by all three populations, walking population 1's SNP ids.
 */
public class OptimalAlphaCalculator {

	private AbstractSnpPopulation m_population_1;
	private AbstractSnpPopulation m_population_2;
	private AbstractSnpPopulation m_population_3;

	public OptimalAlphaCalculator(AbstractSnpPopulation population_1, AbstractSnpPopulation population_2, AbstractSnpPopulation population_3) {
		m_population_1 = population_1;
		m_population_2 = population_2;
		m_population_3 = population_3;
	}

	/**
	 * Calculates the optimal value of alpha given the evolutionary relationship [[1 2] 3] 
	 * @return The optimal alpha value (with respect to least squares).
	 */
	public double calculate() {
		Collection<String> snp_ids = m_population_1.getSnpIds();

		double expected_variance_sum = 0;
		double a_sum = 0, b_sum = 0;
		for (String snp_id : snp_ids) {

			AbstractSnp snp1 = m_population_1.getSnp(snp_id);
			AbstractSnp snp2 = m_population_2.getSnp(snp_id);
			AbstractSnp snp3 = m_population_3.getSnp(snp_id);

			// SNPs missing from any population or aligned ambiguously are skipped and add nothing
			// to any sum.
			if (snp2 == null || snp1 == null || snp3 == null)
				continue;
			assert snp1.isValidAlignment(snp2);
			assert snp2.isValidAlignment(snp3);
			if (snp1.isAmbiguousAlignment(snp2) || snp2.isAmbiguousAlignment(snp3))
				continue;

			double snp1_1_freq = snp1.getOneAlleleFrequency();
			// Also normalizes snp2's allele frequency if need be.
			double snp2_1_freq = snp2.getOneAlleleFrequency(snp1);
			// Population 2 and 3 frequencies are taken relative to snp1, so all three refer to the
			// same allele.
			double snp3_1_freq = snp3.getOneAlleleFrequency(snp1);
			
			double snp1_c = snp1.getAlleleCount();
			double snp2_c = snp2.getAlleleCount();
			
			// a_sum and b_sum collect the quadratic and linear coefficients in alpha, each less or
			// plus terms scaled by inverse allele counts.
			a_sum += (snp1_1_freq - snp2_1_freq)*(snp1_1_freq - snp2_1_freq) - snp3_1_freq*(1 - snp3_1_freq)*(1/snp1_c + 1/snp2_c); 
			b_sum += 2*(snp1_1_freq - snp2_1_freq)*(snp2_1_freq - snp3_1_freq) + snp3_1_freq*(1 - snp3_1_freq)/snp2_c;
			
			// Example: p3 = 0.5 gives 2*0.5*0.5 = 0.5 added to the normalizer.
			double expected_variance_component = 2 * snp3_1_freq * (1 - snp3_1_freq);
			
			expected_variance_sum += expected_variance_component;
		}

		// Dividing both coefficients by one sum rescales the quadratic without moving its minimum.
		double a = a_sum / expected_variance_sum;
		double b = b_sum / expected_variance_sum;
		
		// -b/(2a) is the vertex of a*alpha^2 + b*alpha, a minimum when a is positive.
		return -1.0 * b / (2*a);
	}

}
