package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

/**
 * Reads three populations in step and builds a*x^2 + b*x + c from per-snp sums, each divided by
 * the summed expected variance of population three. calculate returns the x of the vertex.
 */
public class FstAlphaAggregator
{
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private AbstractAggregatingReader m_population_3;
    private MultipleQueueReader m_reader;
    private Set<String> m_ignore;
    private Set<String> m_only;

    public FstAlphaAggregator(AbstractAggregatingReader population_1,
                              AbstractAggregatingReader population_2,
                              AbstractAggregatingReader population_3,
                              Set<String> ignore)
    {
        this(population_1, population_2, population_3, ignore, null);
    }

    public FstAlphaAggregator(AbstractAggregatingReader population_1,
                              AbstractAggregatingReader population_2,
                              AbstractAggregatingReader population_3,
                              Set<String> ignore,
                              Set<String> only)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;
        // Each list from this reader holds one entry per population, in constructor order. The
        // loop below treats any entry as possibly null.
        m_reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);
        m_ignore = ignore;
        m_only = only;
    }

    public double calculate()
    {
        double a_sum = 0;
        double b_sum = 0;
        double expected_variance_sum = 0;
        double c_sum = 0;
        while (m_reader.hasNext())
        {
            // pull three snps from three files
            List<AbstractSnp> snps = m_reader.next();
            AbstractSnp snp1 = snps.get(0);
            AbstractSnp snp2 = snps.get(1);
            AbstractSnp snp3 = snps.get(2);

            // check that they are not null
            if ((snp2 == null) || (snp1 == null))
            {
                continue;
            }

            // skip missing, ignored or excluded snps
            if ((snp3 == null) || (m_ignore != null && m_ignore.contains(snp1.getId())) || (m_only != null && !m_only.contains(snp1.getId())))
            {
                continue;
            }

            // check that the alignments between the snps in the files
            // have the same reference and derived allele
            assert (snp1.isValidAlignment(snp2));
            // Assertions only run with -ea. Without it, misaligned snps are not filtered here.
            assert (snp3.isValidAlignment(snp1));

            // and if they are multiple alignments ignore the snps
            // only accept single site alignments
            if (snp2.isAmbiguousAlignment(snp1) || snp3.isAmbiguousAlignment(snp1))
            {
                continue;
            }
            // the frequency of the first population
            // by definition this is the site frequency spectrum
            double snp1_1_freq = snp1.getOneAlleleFrequency();
            // the frequency of the second population
            // but because there could be a flip in the alignment
            // we need to make sure we are using the right frequency vis a vis
            // population one
            double snp2_1_freq = snp2.getOneAlleleFrequency(snp1);
            // Population two and three frequencies are taken relative to snp1, so all three refer
            // to the same allele.
            double snp3_1_freq = snp3.getOneAlleleFrequency(snp1);

            double snp1_c = snp1.getAlleleCount();
            double snp2_c = snp2.getAlleleCount();
            double snp3_c = snp3.getAlleleCount();


            // Zero counts are skipped because the sums below divide by each count.
            if ((snp1_c == 0) || (snp2_c == 0) || (snp3_c == 0))
            {
                continue;
            }

            // Each sum subtracts a sampling term built from f3*(1-f3). For example f1=0.6, f2=0.4,
            // f3=0.5 and counts of 10 add 0.04 - 0.25*0.2 = -0.01 to a_sum.
            a_sum += ((snp1_1_freq - snp2_1_freq) * (snp1_1_freq - snp2_1_freq)) - (snp3_1_freq * (1 - snp3_1_freq)) * ((1 / snp1_c) + (1 / snp2_c));
            b_sum += 2 * ((snp1_1_freq - snp2_1_freq) * (snp2_1_freq - snp3_1_freq) + ((snp3_1_freq * (1 - snp3_1_freq)) / (snp2_c)));
            c_sum += ((snp2_1_freq - snp3_1_freq) * (snp2_1_freq - snp3_1_freq)) - (snp3_1_freq * (1 - snp3_1_freq) * ((1 / snp2_c) + (1 / snp3_c)));
            double expected_variance_component = 2 * snp3_1_freq * (1 - snp3_1_freq);
            expected_variance_sum += expected_variance_component;
            // The scan stops at the first non-finite a or b sum. That snp has already been added,
            // and c_sum is not checked.
            if (Double.isInfinite(a_sum) || Double.isNaN(a_sum))
            {
                System.err.println("its a sum at " + snp1.getId());
                break;
            }
            if (Double.isInfinite(b_sum) || Double.isNaN(b_sum))
            {
                System.err.println("its b sum at " + snp1.getId());
                break;
            }
        }
        // With no accepted snps every sum is 0, so a, b and c become NaN.
        double a = a_sum / expected_variance_sum;
        double b = b_sum / expected_variance_sum;
        double c = c_sum / expected_variance_sum;

        // x is the vertex of a*x^2 + b*x + c
        // x = -b / (2a)

        double x = -1 * b / (2 * a);
        double fst = (a * (x * x)) + (b * x) + c;
        System.err.println(a + "*x^2 " + b + "*x " + c + " = " + fst);

        System.err.println(a);
        System.err.println(b);
        System.err.println(c);

        // The vertex position is returned; fst, the value there, is only printed.
        return x;
    }
}
