/*
 * Splits the SNPs shared by two populations into bins and writes one per-SNP score file for each
 * bin. calculate first drains a MultipleQueueReader over both populations to collect the
 * population-1 SNPs, and the BStatisticReader groups them into bins. Then, for each bin, it runs a
 * SnpZScoreAggregator limited to that bin's ids. The population readers are reset after collection
 * and after each written bin, so each aggregator starts from the beginning.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import drivers.params.FstPairsParser;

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

public class BinnedPairDiffAggregator
{
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private Set<String> m_ignore_snps;
    private BStatisticReader m_reader;
    private int m_binsize;

    public BinnedPairDiffAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, BStatisticReader reader, Set<String> ignoreSnps, int binsize)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_ignore_snps = ignoreSnps;
        m_reader = reader;
        m_binsize = binsize;
    }

    public void calculate() throws IOException
    {
        MultipleQueueReader reader = new MultipleQueueReader(m_population_1, m_population_2);
        List<AbstractSnp> snps = new ArrayList<AbstractSnp>();
        while(reader.hasNext())
            snps.add(reader.next().get(0));
        m_population_1.reset();
        m_population_2.reset();
        // Bin key mapped to the SNP ids in that bin; the map is sorted, so files are produced in
        // ascending key order.
        SortedMap<Integer, Set<String>> bins = m_reader.getBins(snps, m_binsize);
        for(Map.Entry<Integer, Set<String>> e : bins.entrySet())
        {
            // Writes to "<pop1>.<pop2>.bin<key>" in the working directory; FileWriter overwrites
            // any existing file.
            Writer os = new BufferedWriter(new FileWriter(m_population_1.getName()+"."+ m_population_2.getName() + ".bin" + e.getKey()));
            SnpZScoreAggregator aggregator = new SnpZScoreAggregator(m_population_1, m_population_2, m_ignore_snps, e.getValue(), true);
            List<FstPairsParser.Pair<AbstractSnp, Double>> results = aggregator.produce();
            try {
                for(FstPairsParser.Pair<AbstractSnp, Double> p : results) {
                    // Tab-separated columns: id, location, reference allele, derived allele,
                    // score.
                    os.write(p.getS1().getId() + "\t" + p.getS1().getLocation() + "\t" + p.getS1().getReference() + "\t" +p.getS1().getDerived() + "\t" + p.getS2() + "\n");
                }
                os.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                // A write failure prints the stack trace and moves on to the next bin.
                continue;
            }

            m_population_1.reset();
            m_population_2.reset();
        }

    }
}
