/*
 * Computes one Fst-like ratio between two populations over all SNPs they share. A
 * MultipleQueueReader is built once in the constructor. calculate drains it, filters SNP pairs,
 * and builds three running sums: a corrected squared frequency difference, the expected variance,
 * and a normalised difference. It returns the first sum divided by twice the second. Setting
 * setStoreSnps(true) before calculate also records every accepted pair for getSnps.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

public class FstAggregator
{
    private static final Logger logger = Logger.getLogger(FstAggregator.class);
    /**
     * Cap on accepted SNPs; at Integer.MAX_VALUE it also stops the int counter before it
     * overflows.
     */
    private static final int MAX = Integer.MAX_VALUE;
    /**
     * calculate consumes this reader and nothing here rewinds it, so a second call reads only what
     * remains.
     */
    private MultipleQueueReader m_reader;
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private Set<String> m_ignore_snps;
    /**
     * Accepted SNP pairs keyed by the population-1 SNP, in reading order; filled only when
     * m_store_snps is true.
     */
    private LinkedHashMap<AbstractSnp, AbstractSnp> m_snps;
    private Set<String> m_only;
	private boolean m_store_snps = false;
    public FstAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2)
    {
        this(population_1, population_2, null);
    }

    public FstAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, Set<String> ids)
    {
        this(population_1, population_2, ids, null);
    }

    public FstAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, Set<String> ids, Set<String> only)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_reader = new MultipleQueueReader(m_population_1, m_population_2);
        m_ignore_snps = ids;
        m_snps = new LinkedHashMap<AbstractSnp, AbstractSnp>();
        m_only = only;
    }

    public FstAggregator(Set<String> ids, AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, AbstractAggregatingReader population_3)
    {
        this(ids, null, population_1, population_2, population_3);
    }
    /**
     * The third population is given only to the reader; calculate uses just the first two entries
     * of each group.
     */
    public FstAggregator(Set<String> ids, Set<String> only, AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, AbstractAggregatingReader population_3)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_reader = new MultipleQueueReader(m_population_1, m_population_2, population_3);
        m_ignore_snps = ids;
        m_snps = new LinkedHashMap<AbstractSnp, AbstractSnp>();
        m_only = only;
    }

    public void setStoreSnps(boolean store)
    {
        m_store_snps = store;
    }

    public double calculate()
    {
    	double n_component, average_freq, original_component, expected_variance_component;
        double n = 0, expected_variance_sum = 0, sum = 0;
        int s = 0;
        
    	double snp1_1_freq, snp2_1_freq;
        double snp1_c, snp2_c;
        int i = 0;
        while(m_reader.hasNext())
        {
            List<AbstractSnp> p = m_reader.next();
            AbstractSnp snp1 = p.get(0);
            AbstractSnp snp2 = p.get(1);
            // Ignored ids, and ids outside m_only when it is set, are skipped before the null
            // checks.
            if(
                    ( (m_ignore_snps != null) && (m_ignore_snps.contains(snp1.getId())) ) ||
                    ( (m_only != null) && ! (m_only.contains(snp1.getId())) )
                    )
               continue;
            if(snp2 == null) continue;

            if(snp1 == null) continue;

            // Checked only when assertions are enabled with -ea.
            assert snp1.isValidAlignment(snp2);
            if(snp2.isAmbiguousAlignment(snp1)) continue;
            if(i == MAX) break;

            // Counts SNPs before the zero-allele-count skip, so the reported count includes SNPs
            // that add nothing to the sums.
            i++;
            if(m_store_snps)
                m_snps.put(snp1, snp2);
            snp1_1_freq = snp1.getOneAlleleFrequency();
            snp2_1_freq = snp2.getOneAlleleFrequency(snp1);
            snp1_c = snp1.getAlleleCount();
            snp2_c = snp2.getAlleleCount();
            logger.trace(snp2.toFullString());
            if(snp1_c == 0 || snp2_c == 0) continue;

            // Count-weighted mean. Example: c1 = 100, f1 = 0.2, c2 = 50, f2 = 0.5 gives (20 + 25)
            // / 150 = 0.3, a squared difference of 0.09 and an expected variance of 0.21.
            average_freq = (snp1_c * snp1_1_freq + snp2_c * snp2_1_freq) / (snp1_c + snp2_c);
            original_component = (snp1_1_freq - snp2_1_freq) * (snp1_1_freq - snp2_1_freq);
            expected_variance_component = (average_freq * (1 - average_freq));

            // Only polymorphic SNPs contribute to the normalised difference
            if(average_freq > 0.05 && expected_variance_component != 0){
                // With the example numbers: 0.09 / 0.21 − 1/100 − 1/50 ≈ 0.399.
                sum += (original_component / expected_variance_component) - (1/snp1_c) - (1/snp2_c);
                s++;
            }

            // Subtracts each population's f(1 − f)/(c − 1). Example: 0.09 − 0.16/99 − 0.25/49 ≈
            // 0.0833. A count of 1 makes the divisor zero, which gives infinity or NaN and ends
            // the loop at the check below.
            n_component = original_component - (snp1_1_freq * (1 - snp1_1_freq)) / (snp1_c - 1) - (snp2_1_freq * (1 - snp2_1_freq)) / (snp2_c - 1);

            expected_variance_sum += expected_variance_component;
            // On an infinite or NaN running sum, the offending SNP's values are printed and the
            // loop stops, keeping sums up to that point.
            if(Double.isInfinite(expected_variance_sum) || Double.isNaN(expected_variance_sum)) {
                System.err.println("its evs");
                System.err.println(
                        snp1.getId() + "\t" +
                        n_component + "\t" +
                        snp1_c + "\t" +
                        snp2_c + "\t" +
                        snp1_1_freq + "\t" +
                        snp2_1_freq
                );
                break;
            }
            n += n_component;
            if(Double.isInfinite(n) || Double.isNaN(n)) {
                System.err.println("its n");
                System.err.println(
                        snp1.getId() + "\t" +
                        n_component + "\t" +
                        snp1_c + "\t" +
                        snp2_c + "\t" +
                        snp1_1_freq + "\t" +
                        snp2_1_freq
                        );
                break;
            }
        }
        // Diagnostics only; fst2 is an alternative estimate that is printed and not returned, and
        // it prints NaN when s is 0.
        System.err.println("n = " + n);
        System.err.println("expectedvarsum = " + expected_variance_sum);
        System.err.println("d = " + sum);
        System.err.println("s = " + s);
        System.err.println("fst2 = " + (sum/(2*s)));
        System.err.println("count = " + i);

        // Example with the single SNP above: 0.0833 / (2 × 0.21) ≈ 0.198. With no SNP added, 0.0 /
        // 0.0 gives NaN.
        double fst = n / (2 * expected_variance_sum);
        return fst;
    }

    /**
     * Populated only if setStoreSnps(true) preceded calculate; otherwise empty.
     */
    public LinkedHashMap<AbstractSnp, AbstractSnp> getSnps()
    {
        return m_snps;
    }
}
