/*
 * Computes a per-SNP differentiation statistic for three populations read in step through a
 * MultipleQueueReader, using two full passes over the readers. The first pass re-estimates a
 * per-population value from the data, starting from the caller's fsts array, and the second pass
 * uses those estimates to scale each population's squared deviation from a weighted central
 * frequency. produce() runs the passes in that order. The second pass writes one tab-separated
 * line per population per SNP to that population's writer, and it returns the mean over counted
 * SNPs of the per-SNP sum across populations.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

public class ReestimatingTreeBasedStatisticAggregator
{
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private AbstractAggregatingReader m_population_3;
    /**
     * Rebuilt at the start of each pass after the population readers are reset, because a pass
     * consumes the readers fully.
     */
    private MultipleQueueReader m_reader;
    
    private double[] m_fsts;
    /**
     * Filled by reestimateFsts and read by generateResults; index i matches list position i,
     * fsts[i] and writer i.
     */
    private double[] m_reestimated_fsts;

    /**
     * When null, no SNP is skipped by id; m_only, when null, places no restriction.
     */
    private Set<String> m_ignore_snps;
    private Set<String> m_only;
    private Writer[] m_writers;
    
    private static final Logger log = Logger.getLogger(ReestimatingTreeBasedStatisticAggregator.class);
    
    private static final double IGNORED = -1.0; 

    public ReestimatingTreeBasedStatisticAggregator(AbstractAggregatingReader population_1,
            AbstractAggregatingReader population_2, AbstractAggregatingReader population_3, 
            double[] fsts, Writer writer1, Writer writer2, Writer writer3)
    {
        // Passes null as the ignore set, so no SNP is excluded by id, and m_only stays null.
        this(population_1, population_2, population_3, null, fsts, writer1, writer2, writer3);
    }

    public ReestimatingTreeBasedStatisticAggregator(AbstractAggregatingReader population_1,
            AbstractAggregatingReader population_2, AbstractAggregatingReader population_3, 
            Set<String> ids, double[] fsts, Writer writer1, Writer writer2, Writer writer3)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;
        m_ignore_snps = ids;
        m_fsts = fsts;
        // Allocated at the same length as fsts, so the caller's array fixes how many populations
        // can be indexed.
        m_reestimated_fsts = new double[m_fsts.length];
        m_reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);
        m_writers = new Writer[3];
        m_writers[0] = writer1;
        m_writers[1] = writer2;
        m_writers[2] = writer3;
    }

    public ReestimatingTreeBasedStatisticAggregator(AbstractAggregatingReader population_1,
            AbstractAggregatingReader population_2, AbstractAggregatingReader population_3,
            Set<String> ignore, Set<String> only, 
            double[] fsts, Writer writer1, Writer writer2, Writer writer3)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;
        m_ignore_snps = ignore;
        m_only = only;
        m_fsts = fsts;
        m_reestimated_fsts = new double[m_fsts.length];
        m_reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);
        m_writers = new Writer[3];
        m_writers[0] = writer1;
        m_writers[1] = writer2;
        m_writers[2] = writer3;
    }

    // Inverse-variance weighted mean of the allele frequencies across populations
    private double getCentralFrequency(List<AbstractSnp> snps)
    {
          // The first population's SNP supplies the id used for filtering and serves as the
          // reference passed to getOneAlleleFrequency, so every population's frequency is taken
          // relative to it.
          AbstractSnp snp1 = snps.get(0);
          
          if (m_ignore_snps != null && m_ignore_snps.contains(snp1.getId()))
          {
              return IGNORED;
          }
    
          double numerator = 0;
          double denomenator = 0;
          
          for (int i = 0; i<snps.size(); i++) 
          {
              AbstractSnp snp = snps.get(i);
              
              // Each population is weighted by 1/(2*fst + 1/alleleCount). For example, with fst 0,
              // counts 100 and 50 and frequencies 0.2 and 0.5, the result is (0.2*100 +
              // 0.5*50)/150 = 0.3.
              double var_component = 2*m_fsts[i] + 1.0/snp.getAlleleCount();
              numerator += snp.getOneAlleleFrequency(snp1)/var_component;
              denomenator += 1.0/var_component;
          }
          
          double frequency = numerator/denomenator;
          
          return frequency;
    }
    
    private void reestimateFsts()
    {
        // The readers must be rewound before this pass, or the loop would see no SNPs.
        m_population_1.reset();
        m_population_2.reset();
        m_population_3.reset();
        m_reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);

        // Sums allele counts per population over counted SNPs, which gives the mean sample size
        // used in the final correction.
        double[] snp_averages = new double[3];
        int count = 0;
        
        while (m_reader.hasNext())
        {
            List<AbstractSnp> snps = m_reader.next();

            AbstractSnp snp1 = snps.get(0);

            if (m_ignore_snps != null && m_ignore_snps.contains(snp1.getId())
                    || m_only != null && !m_only.contains(snp1.getId()))
            {
                continue;
            }

            double fc = getCentralFrequency(snps);
            
            // SNPs whose central frequency falls outside [0.05, 0.95] are dropped from both
            // passes, so this filter decides which SNPs count toward both the estimates and the
            // final mean.
            if (fc < 0.05 || fc > 0.95 || fc == IGNORED)
                continue;

            for (int i = 0; i < snps.size(); i++)
            {
                AbstractSnp snp = snps.get(i);
                
                double fi = snp.getOneAlleleFrequency(snp1);
                snp_averages[i] += snp.getAlleleCount();
                
                double result = ((fi - fc) * (fi - fc))
                        / (fc * (1 - fc));

                if (fc == 0.0 || fc == 1.0)
                    result = 0.0;

                m_reestimated_fsts[i] += result;
            }
            
            count++;
        } 

        // Each value becomes (mean normalised squared deviation - 1/mean allele count)/2. For
        // example, with a mean ratio of 0.05 and a mean count of 100, this gives (0.05 - 0.01)/2 =
        // 0.02.
        for (int i = 0; i < snp_averages.length; i++) 
        {
            snp_averages[i] /= count;
            m_reestimated_fsts[i] /= count;
            m_reestimated_fsts[i] -= 1.0/snp_averages[i];
            m_reestimated_fsts[i] /= 2.0;
        }
  
    }
    
    private double generateResults() throws IOException
    {
        m_population_1.reset();
        m_population_2.reset();
        m_population_3.reset();
        m_reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);

        double sum = 0.0;
        int count = 0;
        
        while (m_reader.hasNext())
        {
            List<AbstractSnp> snps = m_reader.next();

            AbstractSnp snp1 = snps.get(0);

            if (m_ignore_snps != null && m_ignore_snps.contains(snp1.getId())
                    || m_only != null && !m_only.contains(snp1.getId()))
            {
                continue;
            }

            double fc = getCentralFrequency(snps);
            
            if (fc < 0.05 || fc > 0.95 || fc == IGNORED)
                continue;

            for (int i = 0; i < snps.size(); i++)
            {
                AbstractSnp snp = snps.get(i);
                
                double fi = snp.getOneAlleleFrequency(snp1);
                
                // The squared deviation is divided by its expected size, (2*reestimated +
                // 1/alleleCount)*fc*(1-fc), so this pass depends on reestimateFsts having run
                // first.
                double result = ((fi - fc) * (fi - fc))
                        / ((2 * m_reestimated_fsts[i] + 1.0/snp.getAlleleCount()) * fc * (1 - fc));

                if (fc == 0.0 || fc == 1.0)
                    result = 0.0;

                // The output columns are id, location, reference, derived, population frequency,
                // central frequency and the scaled result.
                this.m_writers[i].write(snp1.getId() + "\t" + snp1.getLocation() + "\t"
                        + snp1.getReference() + "\t" + snp1.getDerived() + "\t" + fi + "\t" + fc
                        + "\t" + result + "\n");
                log.trace(snp1.getId() + "\t" + fi + "\t" + fc + "\t" + result);
                
                sum += result;
            }
            
            // count increments once per SNP, while sum takes one term per population, so the
            // return value is a per-SNP sum averaged over SNPs.
            count++;
        } 
        
        // Closes all three writers, so a second call would have nowhere to write.
        for (Writer writer : m_writers) {
            writer.close();
        }
       
        return sum/count;
    }
    
    public double produce() throws IOException
    {
        // This order is required, because generateResults reads the values that reestimateFsts
        // fills.
        reestimateFsts();
        
        
        return generateResults();
    }
}
