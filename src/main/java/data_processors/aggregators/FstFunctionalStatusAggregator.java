package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import parser.FunctionalityReader;
import parser.FunctionalityReader.FunctionalStatus;
import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

import utility.BinnedFstCalculation;

/**
 * Aggregates Fst between two populations, binned by the functional status of each snp.
 */
public class FstFunctionalStatusAggregator
{
    private MultipleQueueReader m_reader;
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private Set<String> m_ignore_snps;
    private FunctionalityReader m_functionality_reader;

    public FstFunctionalStatusAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, FunctionalityReader reader)
    {
        this(population_1, population_2, reader, null);
    }

    public FstFunctionalStatusAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, FunctionalityReader reader,
                                         Set<String> ids)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_reader = new MultipleQueueReader(m_population_1, m_population_2);
        m_ignore_snps = ids;

        m_functionality_reader = reader;
    }

    private Map<String, FunctionalStatus> getFunctionalStatus()
    {
        Set<String> ids = new HashSet<String>();

        while (m_reader.hasNext())
        {
            List<AbstractSnp> p = m_reader.next();
            AbstractSnp snp1 = p.get(0);
            ids.add(snp1.getId());
        }

        m_population_1.reset();
        m_population_2.reset();
        m_reader = new MultipleQueueReader(m_population_1, m_population_2);

        return m_functionality_reader.getFunctionalStatus(ids);
    }

    public Map<FunctionalStatus, BinnedFstCalculation> calculate()
    {
        Map<String, FunctionalStatus> statuses = getFunctionalStatus();
        System.err.println(statuses.size() + " snps have functional status");
        Map<FunctionalStatus, BinnedFstCalculation> bins = new HashMap<FunctionalStatus, BinnedFstCalculation>();

        while (m_reader.hasNext())
        {
            // pull two snps from two files
            List<AbstractSnp> p = m_reader.next();
            AbstractSnp snp1 = p.get(0);
            AbstractSnp snp2 = p.get(1);

            // check that they are not null
            if ((m_ignore_snps != null && m_ignore_snps.contains(snp1.getId())) ||
                (snp2 == null) || (snp1 == null) || statuses.get(snp1.getId()) == null)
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

            FunctionalStatus status = statuses.get(snp1.getId());
            BinnedFstCalculation calculation = bins.get(status);
            if (calculation == null)
            {
                calculation = new BinnedFstCalculation();
                bins.put(status, calculation);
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

            if ((snp1_c == 0) || (snp2_c == 0))
            {
                continue;
            }

            calculation.aggregate(snp1_1_freq, snp2_1_freq, snp1_c, snp2_c);
        }

        System.err.println("there are " + bins.size() + " bins");

        return bins;
    }

}
