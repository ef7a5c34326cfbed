/*
 * Computes, for each SNP pair shared by two populations, the absolute z-score of their
 * allele-frequency difference, scaled by a variance that includes the overall Fst. produce first
 * runs an FstAggregator over two or three readers with SNP storage turned on. It keeps the
 * resulting Fst in m_fst for getFst, then walks the stored pairs to score each one. getFst returns
 * 0.0 until produce has run. Results pair each key SNP with its score and are sorted ascending by
 * score unless positional output was requested.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import drivers.params.FstPairsParser.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;

public class SnpZScoreAggregator 
{
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private AbstractAggregatingReader m_population_3;
    /**
     * Handed to FstAggregator as the ids to ignore; may be null.
     */
    private Set<String> m_ignore_snps;
    /**
     * True leaves results in stored-pair order and skips the sort.
     */
    private boolean m_unsorted;
    private double m_fst;
    /**
     * Whitelist of ids, or null for no restriction. It is passed to FstAggregator and checked
     * again in produce.
     */
    private Set<String> m_only;
    
    public SnpZScoreAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2)
    {
        this(population_1, population_2, null, false);
    }
    
    public SnpZScoreAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2,
            Set<String> ids, boolean positional)
    {
        this(population_1, population_2, ids, null, positional);
        
    }
    
    /**
     * Leaves m_population_3 null, which makes produce pick the two-reader FstAggregator.
     */
    public SnpZScoreAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2,
            Set<String> ids, Set<String> only, boolean positional)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_ignore_snps = ids;
        m_unsorted = positional;
        m_only = only;
    }
    
    public SnpZScoreAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2,
            AbstractAggregatingReader population_3, Set<String> ignore, boolean positional)
    {
        this(population_1, population_2, population_3, ignore, null, positional);
    }
    
    public SnpZScoreAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2,
            AbstractAggregatingReader population_3, Set<String> ignore, 
            Set<String> only, boolean positional)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;
        m_ignore_snps = ignore;
        m_only = only;
        m_unsorted = positional;
    }
    
    public double getFst()
    {
        return m_fst;
    }
    
    public List<Pair<AbstractSnp, Double>> produce() 
    {
        FstAggregator fst_agg;
        // The three-reader FstAggregator constructor takes the id sets before the readers, unlike
        // the two-reader one.
        if (m_population_3 != null)
        {
            fst_agg = new FstAggregator(m_ignore_snps, m_only, 
                    m_population_1, m_population_2, m_population_3);
        }
        else
        {
            fst_agg = new FstAggregator(m_population_1, m_population_2, 
                    m_ignore_snps, m_only);
        }
        
        // Must be set before calculate so that getSnps has stored pairs to return.
        fst_agg.setStoreSnps(true);
        m_fst = fst_agg.calculate();
        
        // A LinkedHashMap keeps insertion order, so unsorted results follow the order in which
        // FstAggregator stored the pairs.
        LinkedHashMap<AbstractSnp, AbstractSnp> snps = fst_agg.getSnps(); 
        
        List<Pair<AbstractSnp, Double>> results = new ArrayList<Pair<AbstractSnp, Double>>();
        
        for (AbstractSnp snp1 : snps.keySet())
        {
            AbstractSnp snp2 = snps.get(snp1);
                        
            if (snp2 == null || snp1 == null)
            {
                continue;
            }
            
            if (m_only != null && !m_only.contains(snp1.getId()))
                continue;
            
            double snp1_1_freq = snp1.getOneAlleleFrequency();
            double snp2_1_freq = snp2.getOneAlleleFrequency(snp1);
            
            double snp1_c = snp1.getAlleleCount();
            double snp2_c = snp2.getAlleleCount();
            
            // Pooled frequency weighted by allele counts. Example: 0.2 at count 100 and 0.4 at
            // count 300 give (20 + 120) / 400 = 0.35.
            double average_freq = (snp1_1_freq*snp1_c + snp2_1_freq*snp2_c)/(snp1_c + snp2_c);
            
            // Continuing the example with Fst 0.05: 0.35 × 0.65 × (0.1 + 0.01 + 0.00333) ≈ 0.2275
            // × 0.1133 ≈ 0.0258. That makes sd about 0.1606, and with diff −0.2 the z-score is
            // about 1.245.
            double variance = average_freq*(1-average_freq)*(2*m_fst + 1/snp1_c + 1/snp2_c);
            
            double sd = Math.sqrt(variance);
            
            double diff = snp1_1_freq - snp2_1_freq;
            
            // A zero sd gives NaN when diff is also 0 and Infinity otherwise; the comparator below
            // places both kinds.
            double z = Math.abs(diff/sd);

            results.add(new Pair<AbstractSnp, Double>(snp1, z));
        }
        
        // Sorted ascending, so the largest finite scores end up just before any infinite ones.
        if (!m_unsorted)
        {
            // Nulls and NaNs first, infinities last, ties broken by SNP id
            Collections.sort(results, new Comparator<Pair<AbstractSnp, Double>>()
                    {
                        @Override
                        public int compare(Pair<AbstractSnp, Double> o1, Pair<AbstractSnp, Double> o2) 
                        {
                            // Null pairs are handled first so that getS2 and getS1 below are never
                            // called on null.
                            if (o1 == null) 
                            {
                                if (o2 == null)
                                {
                                    return 0;
                                }
                                else
                                {
                                    return -1;
                                }
                            }
                            else if (o2 == null)
                            {
                                return 1;
                            }
                            
                            Double d1 = o1.getS2();
                            Double d2 = o2.getS2();
                            
                            if (d1 == null)
                            {
                                if (d2 == null)
                                {
                                    // Comparing ids makes the ordering of equal special values
                                    // deterministic.
                                    return o1.getS1().getId().compareTo(o2.getS1().getId());
                                }
                                else
                                {
                                    return -1;
                                }
                            }
                            else if (d2 == null)
                            {
                                return 1;
                            }
                            
                            if (Double.isNaN(d1))
                            {
                                if (Double.isNaN(d2))
                                {
                                    return o1.getS1().getId().compareTo(o2.getS1().getId());
                                }
                                else
                                {
                                    return -1;
                                }
                            }
                            
                            else if (Double.isNaN(d2))
                            {
                                return 1;
                            }
                            
                            if (Double.isInfinite(d1))
                            {
                                if (Double.isInfinite(d2))
                                {
                                    return o1.getS1().getId().compareTo(o2.getS1().getId());
                                }
                                else
                                {
                                    return 1;
                                }
                            }
                            
                            else if (Double.isInfinite(d2))
                            {
                                return -1;
                            }
                            
                            // Finite scores are ordered by the sign of their difference; exact
                            // ties fall through to the id comparison.
                            if (d1 - d2 > 0) return 1;
                            if (d1 - d2 < 0) return -1;
                            
                            return o1.getS1().getId().compareTo(o2.getS1().getId());
                        } // end of compare
                        
                      }); // end of Comparator
        } // end of sort
        
        
        return results;
    }
}
