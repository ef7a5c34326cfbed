/*
 * Splits the SNPs shared by three populations into bins, then estimates tree Fst values for each
 * bin and writes per-population output for it. calculate drains a MultipleQueueReader over all
 * three populations to collect the population-1 SNPs, and the BStatisticReader groups them into
 * bins. For each bin, AllPairsTreeAggregator estimates three values from that bin's ids, and each
 * value is halved. A ReestimatingTreeBasedStatisticAggregator then uses the halved values and
 * writes to one file per population. The readers are reset between these steps because each step
 * reads the populations from the start.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import parser.BStatisticReader;
import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

public class BinnedTreeSelectAggregator
{
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private AbstractAggregatingReader m_population_3;
    private Set<String> m_ignore_snps;
    private BStatisticReader m_reader;
    private int m_binsize;

    public BinnedTreeSelectAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, AbstractAggregatingReader population_3, BStatisticReader reader, Set<String> ignoreSnps, int binsize)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;
        m_ignore_snps = ignoreSnps;
        m_reader = reader;
        m_binsize = binsize;
    }

    public void calculate() throws IOException
    {
        // Only SNPs that the reader aligns across all three populations are collected, and only
        // population 1's copy is kept.
        MultipleQueueReader reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);
        List<AbstractSnp> snps = new ArrayList<AbstractSnp>();
        while(reader.hasNext())
            snps.add(reader.next().get(0));
        m_population_1.reset();
        m_population_2.reset();
        m_population_3.reset();
        SortedMap<Integer, Set<String>> bins = m_reader.getBins(snps, m_binsize);
        for(Map.Entry<Integer, Set<String>> e : bins.entrySet())
        {
            // Output files are named "<pop>.bin<key>"; existing files are overwritten. The writers
            // are handed to the aggregator below.
            Writer w1 = new BufferedWriter(new FileWriter(m_population_1.getName()+".bin"+ e.getKey()));
            Writer w2 = new BufferedWriter(new FileWriter(m_population_2.getName()+".bin"+ e.getKey()));
            Writer w3 = new BufferedWriter(new FileWriter(m_population_3.getName()+".bin"+ e.getKey()));
            // Restricted to the bin's ids via the only set, with m_ignore_snps still excluded.
            AllPairsTreeAggregator fst_estimator = new AllPairsTreeAggregator(m_population_1, m_population_2, m_population_3, m_ignore_snps, e.getValue());
            double[] fst = fst_estimator.calculate();
            // Each estimate is halved before use, e.g. 0.2 becomes 0.1.
            for(int i = 0; i < fst.length; i++)
                fst[i] /= 2;
            // AllPairsTreeAggregator leaves the readers partly consumed, so they are rewound
            // before the next aggregator reads them.
            m_population_1.reset();
            m_population_2.reset();
            m_population_3.reset();
            ReestimatingTreeBasedStatisticAggregator aggregator = new ReestimatingTreeBasedStatisticAggregator(m_population_1, m_population_2, m_population_3, m_ignore_snps, e.getValue(), fst, w1, w2, w3);
            aggregator.produce();
            m_population_1.reset();
            m_population_2.reset();
            m_population_3.reset();
        }

    }
}
