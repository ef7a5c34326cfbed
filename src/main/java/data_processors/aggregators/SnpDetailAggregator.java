/*
 * Streams the SNPs of one population from a QueueReader and writes one tab-separated line per SNP,
 * with id, location, genotype count, reference, derived and zero-allele frequency. When an id set
 * is given, only SNPs whose ids are in it are written, and a null set writes every SNP. Writing
 * stops at the first IOException, which is printed, and the writer is left open.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;

import org.apache.log4j.Logger;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.QueueReader;

public class SnpDetailAggregator
{
    private static final Logger logger = Logger.getLogger(SnpDetailAggregator.class);

    /**
     * This caps the number of lines written, because the loop stops once i reaches it.
     */
    private static final int MAX = Integer.MAX_VALUE;

    private AbstractAggregatingReader m_population;
    private QueueReader m_reader;
    private Set<String> m_snps;
    private Writer m_os;

    public SnpDetailAggregator(Writer os, AbstractAggregatingReader population, Set<String> ids)
    {
        m_population = population;
        m_reader = new QueueReader(m_population);
        m_snps = ids;
        m_os = os;
    }

    public void produce()
    {
        int i = 0;
        while (m_reader.hasNext())
        {
            AbstractSnp snp1 = m_reader.next();

            // Skipped SNPs do not advance i, so the cap counts written lines only.
            if (m_snps != null && !m_snps.contains(snp1.getId()))
            {
                continue;
            }

            try
            {
                logger.trace(snp1.toFullString());
                m_os.write(snp1.getId() + "\t" + snp1.getLocation() + "\t" + snp1.getGenotypeCount()
                        + "\t" + snp1.getReference() + "\t" + snp1.getDerived() + "\t"
                        + snp1.getZeroAlleleFrequency() + "\n");
            } catch (IOException e)
            {
                e.printStackTrace();
                // Returns at once instead of trying later SNPs after a write failure.
                return;
            }

            i++;

            if (i == MAX)
                break;
        }

    }
}
