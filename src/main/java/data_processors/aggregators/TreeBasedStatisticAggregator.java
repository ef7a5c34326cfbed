/*
 * Reads SNP tuples in step from three population readers through a MultipleQueueReader built in
 * the constructor. For each tuple, produce sums a score contrasting a null and a causal model of
 * allele frequencies, using a per-position Fst from fsts. Each sum is added to a
 * DistributionChecker, whose printCdf runs once input ends. produce returns the mean of all sums.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

import utility.DistributionChecker;

public class TreeBasedStatisticAggregator {
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private AbstractAggregatingReader m_population_3;
    private MultipleQueueReader m_reader;

    /**
     * Indexed by position within each tuple, so it needs at least as many entries as a tuple has
     * SNPs.
     */
    private double[] m_fsts;
    private Set<String> m_ignore_snps;

    public TreeBasedStatisticAggregator(AbstractAggregatingReader population_1,
            AbstractAggregatingReader population_2, AbstractAggregatingReader population_3,
            double[] fsts) {
        this(population_1, population_2, population_3, null, fsts);
    }

    public TreeBasedStatisticAggregator(AbstractAggregatingReader population_1,
            AbstractAggregatingReader population_2, AbstractAggregatingReader population_3,
            Set<String> ids, double[] fsts) {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;
        m_ignore_snps = ids;
        m_fsts = fsts;
        m_reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);
    }

    public double produce() {
        double average = 0.0;
        int count = 0;

        DistributionChecker checker = new DistributionChecker(
                0.004,
                0.02,
                0.06,
                0.15,
                0.46,
                1.07,
                1.64,
                2.71,
                3.84, 6.64);

        while (m_reader.hasNext()) {
            List<AbstractSnp> null_snps = m_reader.next();
            // All SNPs except the last in the tuple; for a tuple of three that means indices 0 and
            // 1.
            List<AbstractSnp> causal_snps = null_snps.subList(0, null_snps.size() - 1);

            // The first SNP sets the allele orientation for every frequency below and is the only
            // one checked against the ignore set.
            AbstractSnp snp1 = null_snps.get(0);

            if (m_ignore_snps != null && m_ignore_snps.contains(snp1.getId())) {
                continue;
            }

            // With both priors at 0.5, pi(1 − pi) is 0.25, and the log term in the first loop adds
            // 0 on each pass.
            double pi_null = 0.5;
            double pi_causal = 0.5;

            double sum = 0.0;

            for (int i = 0; i < null_snps.size(); i++) {
                double f_i = null_snps.get(i).getOneAlleleFrequency(snp1);

                // Example: Fst 0.1 and allele count 50 give (0.2 + 0.02) × 0.25 = 0.055.
                double variance = (2 * m_fsts[i] + 1.0 / null_snps.get(i).getAlleleCount())
                        * pi_null
                        * (1.0 - pi_null);

                sum += (f_i - pi_null) * (f_i - pi_null) / variance;
                sum += Math.log(pi_null * (1.0 - pi_null)) - Math.log(pi_causal * (1.0 - pi_causal));
            }

            for (int i = 0; i < causal_snps.size(); i++) {
                double f_i = causal_snps.get(i).getOneAlleleFrequency(snp1);

                double variance = (2 * m_fsts[i] + 1.0 / null_snps.get(i).getAlleleCount())
                        * pi_causal
                        * (1.0 - pi_causal);

                // Causal-model terms are subtracted, so sum is the null total minus the causal
                // total.
                sum -= (f_i - pi_causal) * (f_i - pi_causal) / variance;
            }

            checker.add(sum);

            average += sum;

            count++;
        }

        checker.printCdf();

        // If no tuple was read, count stays 0 and 0.0 / 0 returns NaN.
        return average / count;
    }
}
