/*
 * Computes a windowed Fst estimate between two populations and prints its spread across windows.
 * Aligned snp pairs come from a MultipleQueueReader, and filtered or ambiguous pairs are skipped.
 * The rest are grouped into one-megabase windows, each anchored at its first snp. Each window
 * contributes one value, the mean of per-snp normalised squared frequency differences halved. The
 * method prints every window value, then their standard deviation, then the standard error. When
 * setStoreSnps(true) is called beforehand, each accepted pair is also kept for getSnps.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;
import data_types.SnpLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

import utility.Statistics;

public class FstErrorBarsAggregator
{
    private static final Logger logger = Logger.getLogger(FstErrorBarsAggregator.class);

    /**
     * Window length handed to isWithinForwardWindow, measured forward from the window's first snp.
     */
    private static final int ONE_MEGABASE = 1_000_000;

    private MultipleQueueReader m_reader;
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private Set<String> m_ignore_snps;

    /**
     * Keyed by the population-1 snp, and iteration follows the order in which the reader returned
     * the pairs.
     */
    private LinkedHashMap<AbstractSnp, AbstractSnp> m_snps;
    private Set<String> m_only;
    /**
     * False by default, so m_snps stays empty unless setStoreSnps(true) runs before calculate.
     */
    private boolean m_store_snps = false;

    public FstErrorBarsAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2)
    {
        this(population_1, population_2, null);
    }

    public FstErrorBarsAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, Set<String> ids)
    {
        this(population_1, population_2, ids, null);
    }

    public FstErrorBarsAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, Set<String> ids, Set<String> only)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_reader = new MultipleQueueReader(m_population_1, m_population_2);
        m_ignore_snps = ids;
        m_snps = new LinkedHashMap<AbstractSnp, AbstractSnp>();
        m_only = only;
    }

    /**
     * The third reader is fed into the queue reader, but calculate reads only the first two
     * entries of each returned list, so population 3 never enters the statistic.
     */
    public FstErrorBarsAggregator(Set<String> ids,
                                  AbstractAggregatingReader population_1, AbstractAggregatingReader population_2,
                                  AbstractAggregatingReader population_3)
    {
        this(ids, null, population_1, population_2, population_3);
    }

    public FstErrorBarsAggregator(Set<String> ids,
                                  Set<String> only,
                                  AbstractAggregatingReader population_1,
                                  AbstractAggregatingReader population_2,
                                  AbstractAggregatingReader population_3)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_reader = new MultipleQueueReader(m_population_1, m_population_2, population_3);
        m_ignore_snps = ids;
        m_snps = new LinkedHashMap<AbstractSnp, AbstractSnp>();
        m_only = only;
    }

    /**
     * Takes effect only for pairs read after the call, so call it before calculate.
     */
    public void setStoreSnps(boolean store)
    {
        m_store_snps = store;
    }

    public void calculate()
    {
        double n = 0;
        double expected_variance_sum = 0;
        double sum = 0;
        // Counts only the snps in the current window that passed the frequency filter and added to
        // sum, not every snp seen in it.
        int s = 0;

        List<Double> fsts = new ArrayList<Double>();
        SnpLocation start = null;
        while (m_reader.hasNext())
        {
            // pull two snps from two files
            List<AbstractSnp> p = m_reader.next();
            AbstractSnp snp1 = p.get(0);
            AbstractSnp snp2 = p.get(1);

            SnpLocation current_location = snp1.getLocation();

            // check that they are not null
            if (
                    (((m_ignore_snps != null) && m_ignore_snps.contains(snp1.getId())) || ((m_only != null) && !m_only.contains(snp1.getId())))
                            || (snp2 == null) || (snp1 == null))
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

            // Windows do not slide: a snp outside the one-megabase span after start closes the
            // window and becomes the anchor of the next one.
            if ((start == null) || !start.isWithinForwardWindow(current_location, ONE_MEGABASE))
            {
                // start a new window
                if ((start != null) && (s > 0))
                {
                    fsts.add(sum / (2 * s));
                }
                start = snp1.getLocation();

                n = 0;
                expected_variance_sum = 0;
                sum = 0;

                s = 0;
            }

            // The pair is stored before the zero-count check, so stored pairs may include ones
            // that never reach the statistic.
            if (m_store_snps)
            {
                m_snps.put(snp1, snp2);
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

            logger.trace(snp2.toFullString());

            // A zero count would make the 1/n terms below infinite.
            if ((snp1_c == 0) || (snp2_c == 0))
            {
                continue;
            }

            // Pooled frequency weighted by allele counts, e.g. f1=0.6 with n1=100 and f2=0.4 with
            // n2=100 gives (60+40)/200 = 0.5.
            double average_freq = ((snp1_1_freq * snp1_c) + (snp2_1_freq * snp2_c)) / (snp1_c + snp2_c);
            double variance_component = (snp1_1_freq - snp2_1_freq) * (snp1_1_freq - snp2_1_freq);
            double expected_variance_component = average_freq * (1 - average_freq);


            // The 0.05 floor drops low-frequency sites, and the nonzero check keeps the ratio
            // finite.
            if ((average_freq > 0.05) && (expected_variance_component != 0))
            {
                // With the numbers above, 0.04/0.25 - 0.01 - 0.01 = 0.14, and a window holding
                // only this snp yields 0.14/(2*1) = 0.07.
                sum += (variance_component / expected_variance_component) - 1.0 / snp1_c - 1 / snp2_c;
                s++;
            }

            // This term and expected_variance_sum are reset with each window and only feed the NaN
            // and infinity checks below, not the printed output.
            double n_component = variance_component - expected_variance_component / snp1_c - expected_variance_component / snp2_c;

            expected_variance_sum += expected_variance_component;


            // The break ends the whole scan, not just the window, though the window in progress is
            // still flushed after the loop.
            if (Double.isInfinite(expected_variance_sum) || Double.isNaN(expected_variance_sum))
            {
                System.err.println("its evs");
                System.err.println(snp1.getId() + "\t" + n_component + "\t" + snp1_c + "\t" + snp2_c + "\t" + snp1_1_freq + "\t" + snp2_1_freq);
                break;
            }
            n += n_component;

            if (Double.isInfinite(n) || Double.isNaN(n))
            {
                System.err.println("its n");
                System.err.println(snp1.getId() + "\t" + n_component + "\t" + snp1_c + "\t" + snp2_c + "\t" + snp1_1_freq + "\t" + snp2_1_freq);
                break;
            }

        }
        // The loop only flushes a window when the next one starts, so the last window is added
        // here.
        if ((start != null) && (s > 0))
        {
            fsts.add(sum / (2 * s));
        }

        for (Double d : fsts)
        {
            System.out.println(d);
        }

        // Standard deviation across windows, then divided by the square root of the window count,
        // e.g. an sd of 0.02 over 4 windows prints 0.01.
        double sd = Statistics.standardDeviation(fsts, Statistics.mean(fsts));
        System.out.println(sd);
        System.out.println(sd / Math.sqrt(fsts.size()));
    }

    public LinkedHashMap<AbstractSnp, AbstractSnp> getSnps()
    {
        return m_snps;
    }

}
