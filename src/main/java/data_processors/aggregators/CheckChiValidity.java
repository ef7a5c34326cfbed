/*
 * Pairs SNP records from two populations through a PairedQueueReader and, for each usable
 * polymorphic pair, scores the squared allele-frequency difference against a variance that grows
 * with fst and shrinks with allele counts. produce averages these scores over the pairs it
 * counted. It also feeds each score to a DistributionChecker and prints that checker's CDF.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.PairedQueueReader;

import utility.DistributionChecker;

public class CheckChiValidity
{
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    /**
     * When null, no SNP is skipped by id; otherwise ids are matched against the first population's
     * SNP.
     */
    private Set<String> m_ignore_snps;
    private double m_fst;
    private double m_mean_diff;
    private PairedQueueReader m_reader;

    public CheckChiValidity(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, double mean, double fst)
    {
        this(population_1, population_2, null, mean, fst);
    }

    public CheckChiValidity(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, Set<String> ids, double mean, double fst)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_ignore_snps = ids;
        m_fst = fst;
        m_mean_diff = mean;
        m_reader = new PairedQueueReader(m_population_1, m_population_2);
    }

    public double getFst()
    {
        return m_fst;
    }

    public double produce()
    {
        double z_square_sum = 0;
        double z;
        double variance;
        double difference;
        double average_freq;
        double snp1_1_freq, snp2_1_freq;
        double snp1_c, snp2_c;
        double sum = 0;
        int s = 0;
        DistributionChecker checker = new DistributionChecker(0.004, 0.02, 0.06, 0.15, 0.46, 1.07, 1.64, 2.71, 3.84, 6.64);

        while(m_reader.hasNext())
        {
            List<AbstractSnp> p = m_reader.next();
            AbstractSnp snp1 = p.get(0);
            AbstractSnp snp2 = p.get(1);
            if((m_ignore_snps != null) && (m_ignore_snps.contains(snp1.getId())))
               continue;

            if(snp2 == null) continue;

            if(snp1 == null) continue;

            assert snp1.isValidAlignment(snp2);
            if(snp2.isAmbiguousAlignment(snp1)) continue;

            snp1_1_freq = snp1.getOneAlleleFrequency();
            snp2_1_freq = snp2.getOneAlleleFrequency(snp1);
            snp1_c = snp1.getAlleleCount();
            snp2_c = snp2.getAlleleCount();
            // A zero allele count would make 1/count infinite in the variance below, so such pairs
            // are dropped.
            if(snp1_c == 0 || snp2_c == 0) continue;
            average_freq = (snp1_1_freq + snp2_1_freq) / 2;
            // Only consider polymorphic SNPs
            if(average_freq == 0 || average_freq == 1){
                continue;
            }
            s++;
            // The supplied mean difference is subtracted so pairs are scored around that expected
            // shift rather than zero.
            difference = snp1_1_freq - snp2_1_freq - m_mean_diff;
            // Example: frequencies 0.6 and 0.4 with mean 0, fst 0.01 and counts of 100 give
            // average 0.5, difference 0.2 and variance 0.25 × 0.04 = 0.01, so z is 4.
            variance = average_freq * (1 - average_freq) * (2*m_fst + (1 / snp1_c) + (1 / snp2_c));
            z = (difference * difference) / variance;
            z_square_sum += z;
            sum += difference;
            checker.add(z);
        }

        checker.printCdf();
        // If no pair was counted, s is 0 and this yields NaN.
        double chi_exp = z_square_sum / s;
        return chi_exp;
    }
}
