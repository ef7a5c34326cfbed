package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import parser.BStatisticReader;
import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

import utility.BinnedFstCalculation;

/**
 * Aggregates Fst between two populations, binned by the B statistic of each snp.
 */
public class FstBStatisticAggregator
{

    /**
     * Width of a B statistic bin, applied with integer division. B=345 falls in bin 3, and because
     * Java truncates toward zero, -50 and 50 both fall in bin 0.
     */
    private static final int BINSIZE = 100;

    private MultipleQueueReader m_reader;
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private Set<String> m_ignore_snps;
    private BStatisticReader m_bstatistic_reader;
    /**
     * Null until calculate has run computeBStatistics.
     */
    private Map<String, Integer> m_bstatistics;

    public FstBStatisticAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, BStatisticReader reader)
    {
        this(population_1, population_2, reader, null);
    }

    public FstBStatisticAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, BStatisticReader reader, Set<String> ids)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_reader = new MultipleQueueReader(m_population_1, m_population_2);
        m_ignore_snps = ids;
        m_bstatistic_reader = reader;
    }

    /**
     * Returns null before calculate is called, and an unmodifiable map afterwards.
     */
    public Map<String, Integer> getBStatistics()
    {
        return m_bstatistics;
    }

    /**
     * First pass: collects every population-one snp, then rewinds both readers for a second pass.
     * A new MultipleQueueReader is needed because the old one is exhausted.
     */
    private void computeBStatistics()
    {
        List<AbstractSnp> ids = new ArrayList<AbstractSnp>();

        while (m_reader.hasNext())
        {
            List<AbstractSnp> p = m_reader.next();
            AbstractSnp snp1 = p.get(0);
            ids.add(snp1);
        }

        m_population_1.reset();
        m_population_2.reset();
        m_reader = new MultipleQueueReader(m_population_1, m_population_2);
        // The lookup runs only after the readers are rewound, so the second pass sees every
        // position again.
        m_bstatistics = Collections.unmodifiableMap(m_bstatistic_reader.getBStatistics(ids));
    }

    public Map<Integer, BinnedFstCalculation> calculate()
    {
        // Must run before the loop because it replaces m_reader and fills m_bstatistics.
        computeBStatistics();

        Map<Integer, BinnedFstCalculation> bins = new HashMap<Integer, BinnedFstCalculation>();

        while (m_reader.hasNext())
        {
            // pull two snps from two files
            List<AbstractSnp> p = m_reader.next();
            AbstractSnp snp1 = p.get(0);
            AbstractSnp snp2 = p.get(1);

            // check that they are not null
            if (((m_ignore_snps != null) && m_ignore_snps.contains(snp1.getId())) ||
                (snp2 == null) || (snp1 == null) || m_bstatistics.get(snp1.getId()) == null)
            {
                continue;
            }

            // check that the alignments between the snps in one file
            // and the snps in two file have the same reference and derived
            // allele
            assert (snp1.isValidAlignment(snp2));

            // and if they are multiple alignments ignore the snps
            // only accept single site alignments
            if (snp2.isAmbiguousAlignment(snp1))
            {
                continue;
            }

            // Never null here, because snps without a B statistic were skipped above.
            int b = m_bstatistics.get(snp1.getId());
            int bin = b / BINSIZE;
            BinnedFstCalculation calculation = bins.get(bin);
            // A bin is created before the zero-count check, so the returned map can hold bins that
            // never received an aggregate call.
            if (calculation == null)
            {
                calculation = new BinnedFstCalculation();
                bins.put(bin, calculation);
            }

            // the frequency of the first population
            // by definition this is the site frequency spectrum
            double snp1_1_freq = snp1.getOneAlleleFrequency();
            // the frequency of the second population
            // but because there could be a flip in the alignment
            // we need to make sure we are using the right frequency vis a vis
            // population one
            double snp2_1_freq = snp2.getOneAlleleFrequency(snp1);

            double snp1_c = snp1.getAlleleCount();
            double snp2_c = snp2.getAlleleCount();

            // Zero allele counts are skipped before aggregating.
            if ((snp1_c == 0) || (snp2_c == 0))
            {
                continue;
            }

            calculation.aggregate(snp1_1_freq, snp2_1_freq, snp1_c, snp2_c);
        }

        return bins;
    }

}
