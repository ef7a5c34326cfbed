/*
 * Computes, for each snp shared by three populations, the locus-specific branch length of each
 * population from the three pairwise Fst values. Every snp not in the ignore set gets three
 * values, and a p-value is derived by ranking each value among all non-NaN values for that
 * population. The work takes two passes: first all values are computed and collected, then every
 * list is sorted before any rank is looked up. Results go out one tab-separated line per snp to
 * one writer per population, and every writer is closed at the end.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import drivers.params.FstPairsParser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

public class LsblAggregator
{
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private AbstractAggregatingReader m_population_3;
    private MultipleQueueReader m_reader;

    private Set<String> m_ignore_snps;

    /**
     * Index i receives the results for population i+1, and produce closes all three when it
     * finishes.
     */
    private Writer[] m_writers;

    public LsblAggregator(AbstractAggregatingReader population_1,
                          AbstractAggregatingReader population_2,
                          AbstractAggregatingReader population_3,
                          Set<String> ids, Writer writer1, Writer writer2, Writer writer3)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;

        m_ignore_snps = ids;

        m_reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);

        m_writers = new Writer[3];
        m_writers[0] = writer1;
        m_writers[1] = writer2;
        m_writers[2] = writer3;
    }

    public void produce()
            throws IOException
    {
        // Snps are kept with their three values for the second pass, because a rank needs the
        // complete sorted list.
        List<FstPairsParser.Pair<AbstractSnp, List<Double>>> snp_results = new ArrayList<FstPairsParser.Pair<AbstractSnp, List<Double>>>();

        List<Double> results1 = new ArrayList<Double>();
        List<Double> results2 = new ArrayList<Double>();
        List<Double> results3 = new ArrayList<Double>();

        while (m_reader.hasNext())
        {
            // pull three snps from three files
            List<AbstractSnp> snps = m_reader.next();
            AbstractSnp snp1 = snps.get(0);
            AbstractSnp snp2 = snps.get(1);
            AbstractSnp snp3 = snps.get(2);


            // The ignore set is the only filter, so each snp not in it is written to all three
            // outputs.
            if (((m_ignore_snps != null) && m_ignore_snps.contains(snp1.getId())))
            {
                continue;
            }

            double f1 = snp1.getOneAlleleFrequency();
            // Populations 2 and 3 take their frequency relative to snp1's alleles, so all three
            // describe the same allele.
            double f2 = snp2.getOneAlleleFrequency(snp1);
            double f3 = snp3.getOneAlleleFrequency(snp1);

            double n1 = snp1.getAlleleCount();
            double n2 = snp2.getAlleleCount();
            double n3 = snp3.getAlleleCount();

            // Expected heterozygosity 2f(1-f), e.g. f=0.5 gives 0.5.
            double alpha1 = 2 * f1 * (1 - f1);
            double alpha2 = 2 * f2 * (1 - f2);
            double alpha3 = 2 * f3 * (1 - f3);

            // Squared frequency difference minus a correction for sampling error built from each
            // population's heterozygosity and allele count.
            double a12 = ((f1 - f2) * (f1 - f2)) - ((n1 + n2) * ((n1 * alpha1) + (n2 * alpha2))) / (4 * n1 * n2 * (n1 + n2 - 1));
            double a13 = ((f1 - f3) * (f1 - f3)) - ((n1 + n3) * ((n1 * alpha1) + (n3 * alpha3))) / (4 * n1 * n3 * (n1 + n3 - 1));
            double a23 = ((f2 - f3) * (f2 - f3)) - ((n2 + n3) * ((n2 * alpha2) + (n3 * alpha3))) / (4 * n2 * n3 * (n2 + n3 - 1));

            // The denominator adds a sample-size-weighted heterozygosity term to the squared
            // difference, and the pair's Fst is a over ab.
            double ab12 = ((f1 - f2) * (f1 - f2)) + ((4 * n1 * n2) - n1 - n2) * ((n1 * alpha1) + (n2 * alpha2)) / (4 * n1 * n2 * (n1 + n2 - 1));
            double ab13 = ((f1 - f3) * (f1 - f3)) + ((4 * n1 * n3) - n1 - n3) * ((n1 * alpha1) + (n3 * alpha3)) / (4 * n1 * n3 * (n1 + n3 - 1));
            double ab23 = ((f2 - f3) * (f2 - f3)) + ((4 * n2 * n3) - n2 - n3) * ((n2 * alpha2) + (n3 * alpha3)) / (4 * n2 * n3 * (n2 + n3 - 1));

            double fst12 = a12 / ab12;
            double fst13 = a13 / ab13;
            double fst23 = a23 / ab23;

            // Each branch is half of its two pairwise Fsts minus the opposite one, e.g. fst12=0.3,
            // fst13=0.4, fst23=0.1 gives 0.3, 0.0 and 0.1.
            double lsbl1 = (fst12 + fst13 - fst23) / 2;
            double lsbl2 = (fst12 + fst23 - fst13) / 2;
            double lsbl3 = (fst13 + fst23 - fst12) / 2;

            List<Double> current = new ArrayList<Double>();
            current.add(lsbl1);
            current.add(lsbl2);
            current.add(lsbl3);

            // NaN values stay out of the ranking lists but remain in snp_results, so those snps
            // are still written.
            if (!Double.isNaN(lsbl1))
            {
                results1.add(lsbl1);
            }
            if (!Double.isNaN(lsbl2))
            {
                results2.add(lsbl2);
            }
            if (!Double.isNaN(lsbl3))
            {
                results3.add(lsbl3);
            }

            snp_results.add(new FstPairsParser.Pair<AbstractSnp, List<Double>>(snp1, current));
        }

        // Sorting ascending is required for the binarySearch below.
        Collections.sort(results1);
        Collections.sort(results2);
        Collections.sort(results3);

        for (FstPairsParser.Pair<AbstractSnp, List<Double>> pair : snp_results)
        {
            double lsbl1 = pair.getS2().get(0);
            double lsbl2 = pair.getS2().get(1);
            double lsbl3 = pair.getS2().get(2);

            // Each non-NaN value is in its own list, so the index found is non-negative, and with
            // duplicates it may be any of the equal entries.
            double rank1 = Collections.binarySearch(results1, lsbl1);
            double rank2 = Collections.binarySearch(results2, lsbl2);
            double rank3 = Collections.binarySearch(results3, lsbl3);

            // A NaN value gets rank 0, which gives it a p-value of 1.
            if (Double.isNaN(lsbl1))
            {
                rank1 = 0;
            }
            if (Double.isNaN(lsbl2))
            {
                rank2 = 0;
            }
            if (Double.isNaN(lsbl3))
            {
                rank3 = 0;
            }

            // Larger values get smaller p-values, e.g. in a list of 4 the largest (index 3) gives
            // 1 - 3/4 = 0.25 and the smallest gives 1.
            double pvalue1 = 1 - (rank1 / results1.size());
            double pvalue2 = 1 - (rank2 / results2.size());
            double pvalue3 = 1 - (rank3 / results3.size());

            AbstractSnp snp1 = pair.getS1();

            // The columns are id, location, reference allele, derived allele, branch length and
            // p-value, followed by a trailing tab before the newline.
            m_writers[0].write(snp1.getId() + "\t" +
                               snp1.getLocation() + "\t" +
                               snp1.getReference() + "\t" +
                               snp1.getDerived() + "\t" +
                               lsbl1 + "\t" +
                               pvalue1 + "\t" +
                               "\n");

            m_writers[1].write(snp1.getId() + "\t" +
                               snp1.getLocation() + "\t" +
                               snp1.getReference() + "\t" +
                               snp1.getDerived() + "\t" +
                               lsbl2 + "\t" +
                               pvalue2 + "\t" +
                               "\n");

            m_writers[2].write(snp1.getId() + "\t" +
                               snp1.getLocation() + "\t" +
                               snp1.getReference() + "\t" +
                               snp1.getDerived() + "\t" +
                               lsbl3 + "\t" +
                               pvalue3 + "\t" +
                               "\n");
        }

        // The writers are closed here, so callers cannot write to them after produce returns.
        for (Writer writer : m_writers)
        {
            writer.close();
        }
    }
}
