/*
 * Averages the expected heterozygosity 2pq over every SNP id in the population.
 */
package data_processors;

import data_types.AbstractSnp;
import data_types.AbstractSnpPopulation;

import java.util.Collection;

public class HeterozygosityCalculator {

	private AbstractSnpPopulation m_population;

	public HeterozygosityCalculator(AbstractSnpPopulation population) {
		m_population = population;
	}
	
	public double calculate() {
		Collection<String> snp_ids = m_population.getSnpIds();
		double heterozygosity = 0;
		for (String snp_id : snp_ids) {
			AbstractSnp snp = m_population.getSnp(snp_id);
			// For example, p = 0.3 and q = 0.7 add 0.42.
			heterozygosity += 2*snp.getOneAlleleFrequency()*snp.getZeroAlleleFrequency();
		}
		// An empty population divides 0 by 0 and returns NaN.
		heterozygosity /= snp_ids.size();
		return heterozygosity;
	}
}
