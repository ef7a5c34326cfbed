/*
 * Computes, for each SNP shared by two populations, an absolute z-score of the difference in
 * allele frequency. The variance is scaled by the supplied Fst plus the sampling terms of both
 * sample sizes. The SNP/z pairs are then sorted by ascending z unless positional output was asked
 * for.
 */
package data_processors;

import data_types.AbstractSnp;
import data_types.AbstractSnpPopulation;

import drivers.params.FstPairsParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class SnpZScoreProducer {

	private AbstractSnpPopulation m_population_1;
	private AbstractSnpPopulation m_population_2;
	private double m_fst;
	/**
	 * A null set means no SNP is skipped.
	 */
	private Set<String> m_ignore_snps;
	/**
	 * Set from the positional argument; when true, results stay in the order in which population 1
	 * returns its ids.
	 */
	private boolean m_unsorted;

	public SnpZScoreProducer(AbstractSnpPopulation population_1,
			AbstractSnpPopulation population_2, double fst) {
		this(population_1, population_2, fst, null, false);
	}

	public SnpZScoreProducer(AbstractSnpPopulation population_1,
			AbstractSnpPopulation population_2, double fst, Set<String> ids, boolean positional) {
		m_population_1 = population_1;
		m_population_2 = population_2;
		m_fst = fst;
		m_ignore_snps = ids;
		m_unsorted = positional;
	}

	/**
	 * Calculates a z-score of the allele frequency difference for each SNP
	 * shared by the provided populations, skipping ambiguous SNPs and any
	 * SNPs given to the constructor to ignore.
	 * @return The SNP/z-score pairs, sorted by z-score unless unsorted output was requested.
	 */
	public List<FstPairsParser.Pair<AbstractSnp, Double>> produce() {
		List<FstPairsParser.Pair<AbstractSnp, Double>> results = new ArrayList<FstPairsParser.Pair<AbstractSnp, Double>>();

		Collection<String> snp_ids = m_population_1.getSnpIds();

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
			double average_freq = (snp1_1_freq * snp1_c + snp2_1_freq * snp2_c)
					/ (snp1_c + snp2_c);

			// For example, with a mean frequency of 0.3, Fst 0.1 and counts 100 and 50, the
			// variance is 0.21 * (0.2 + 0.01 + 0.02) = 0.0483, so sd ≈ 0.2198.
			double variance = average_freq * (1 - average_freq) * (2 * m_fst + 1 / snp1_c + 1 / snp2_c);
			double sd = Math.sqrt(variance);
			
			// Continuing the example, a difference of 0.3 gives z ≈ 1.365; an sd of zero makes z
			// infinite, or NaN when the difference is also zero.
			double z = Math.abs((snp1_1_freq - snp2_1_freq) / sd);

			results.add(new FstPairsParser.Pair<AbstractSnp, Double>(snp1, z));
		}
		
		if (!m_unsorted)
			Collections.sort(results, new Comparator<FstPairsParser.Pair<AbstractSnp, Double>>() {
				@Override
				public int compare(FstPairsParser.Pair<AbstractSnp, Double> o1, FstPairsParser.Pair<AbstractSnp, Double> o2) {
					if (o1 == null) {
						if (o2 == null) return 0;
						return -1;
					}
					if (o2 == null) return 1;
					
					Double d1 = o1.getS2();
					Double d2 = o2.getS2();
					
					if (d1 == null) {
						if (d2 == null) return 0;
						return -1;
					}
					if (d2 == null) return 1;
					
					if (Double.isNaN(d1)) {
						if (Double.isNaN(d2)) return 0;
						return -1;
					}
					if (Double.isNaN(d2)) return 1;
					
					if (Double.isInfinite(d1)) {
						if (Double.isInfinite(d2)) return 0;
						return 1;
					}
					if (Double.isInfinite(d2)) return -1;
					
					// Comparing by the sign of the difference keeps ties at 0 and avoids casting a
					// fractional gap to int.
					if (d1 - d2 > 0) return 1;
					if (d1 - d2 < 0) return -1;
					return 0;
				}
			});
		return results;
	}
}
