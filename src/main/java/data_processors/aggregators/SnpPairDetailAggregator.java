/*
 * Walks paired SNP records from two population readers in step and writes one tab-separated line
 * per usable pair to the supplied writer. The constructor wraps both readers in a
 * PairedQueueReader, and produce drains it. Pairs are dropped if they fail the optional id filter,
 * have a missing side, or align ambiguously. Each written line holds the id, both sides' reference
 * and derived alleles, each side's one-allele frequency, and the second side's frequency taken
 * relative to the first. Progress and completion messages go to standard error.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.PairedQueueReader;

public class SnpPairDetailAggregator 
{
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    /**
     * Null turns off id filtering in produce; otherwise m_only decides how the set is applied.
     */
    private Set<String> m_ignore_snps;
    private PairedQueueReader m_reader;
    private Writer m_os;
    private boolean m_only;
    
    public SnpPairDetailAggregator(Writer os, AbstractAggregatingReader population_1, AbstractAggregatingReader population_2)
    {
        this(os, population_1, population_2, null, false);
    }
    
    public SnpPairDetailAggregator(Writer os, AbstractAggregatingReader population_1, AbstractAggregatingReader population_2,
            Set<String> ids, boolean only)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_ignore_snps = ids;
        // Built once per instance, so every call to produce reads from this same reader.
        m_reader = new PairedQueueReader(m_population_1, m_population_2);
        m_os = os;
        m_only = only;
    }
    
    public void produce()
    {
        // Counts written lines only, so skipped pairs never advance it. The first progress message
        // prints at i = 0, before the first write.
        int i = 0;
        while (m_reader.hasNext())
        {
            List<AbstractSnp> p = m_reader.next();
            
            AbstractSnp snp1 = p.get(0);
            AbstractSnp snp2 = p.get(1);
            
            // With m_only set, the id set is a whitelist instead of a blacklist
            if (m_ignore_snps != null && 
                    (m_only ^ m_ignore_snps.contains(snp1.getId())))
            {
                continue;
            }
            
            if (snp2 == null || snp1 == null)
            {
                continue;
            }
            
            // The assert runs only with assertions enabled; ambiguous alignments are skipped
            // either way.
            assert snp1.isValidAlignment(snp2);
            if (snp1.isAmbiguousAlignment(snp2))
                continue;
            
            if (i % 1000 == 0) 
            {
                System.err.println("iteration " + i);
            }
                
            try {
                // The last column passes snp1 so the second side's frequency is taken relative to
                // snp1 rather than on its own terms.
                m_os.write(
                       snp1.getId() + "\t" + 
                               snp1.getReference() + "\t" + snp1.getDerived() + "\t" +
                               snp2.getReference() + "\t" + snp2.getDerived() + "\t" +
                               snp1.getOneAlleleFrequency() + "\t" +
                               snp2.getOneAlleleFrequency() + "\t" +
                               snp2.getOneAlleleFrequency(snp1) + "\n"
                      );
                
            } catch (IOException e) {
                // A write failure prints the trace and ends produce early, leaving the remaining
                // pairs unread and skipping the "done" message.
                e.printStackTrace();
                return;
            }
            
            i++;
        }
        
        System.err.println("done");
    }
}
