/*
 * Simulates 200000 SNPs for one population drifting from a uniform center frequency with
 * differentiation 0.001, then estimates that differentiation from the squared deviations. It
 * prints the average normalized deviation, first using the true value and then using the estimate.
 * The center frequencies go into p1 and the drifted ones into p2, which the second loop reads back
 * pairwise by index.
 */
package drivers.aggregator;

import data_types.SimulatedSnp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.math.ConvergenceException;
import org.apache.commons.math.FunctionEvaluationException;

public class SimulatedSingleDriver {

    private static final int SNP_COUNT = 200000;

    public static void main(String args[])
            throws ConvergenceException, FunctionEvaluationException {
        Random random = new Random();

        List<SimulatedSnp> p1 = new ArrayList<SimulatedSnp>();
        List<SimulatedSnp> p2 = new ArrayList<SimulatedSnp>();

        double fst = 0.001;
        double pop = 10000000;
        
        double sum = 0;
        double fst_est = 0;
        for (int i = 0; i < SNP_COUNT; i++) {
            double f_c = random.nextDouble();
            p1.add(new SimulatedSnp("" + i, 1000000, f_c));
            double g = random.nextGaussian();
            // For example, f_c 0.5 gives variance (0.002+1e-7)*0.25 ≈ 0.0005, so sd ≈ 0.0224.
            double sd = Math.sqrt((2.0 * fst + 1.0 / pop) * f_c
                    * (1 - f_c));
            double f = g * sd + f_c;
            if (f < 0) {
                f = 0;
            } else if (f > 1) {
                f = 1;
            }
            p2.add(new SimulatedSnp("" + i, pop, f));

            // Without clipping each term equals g*g, so this average should be near 1.
            sum += (f - f_c) * (f - f_c)
                    / ((2.0 * fst + 1.0 / pop) * f_c * (1 - f_c));
            // This is summed without its 2*SNP_COUNT divisor, which is applied after the loop.
            fst_est += (f - f_c) * (f - f_c) / (f_c * (1 - f_c));
        }

        double avg = sum / SNP_COUNT;
        fst_est = fst_est/(2.0*SNP_COUNT);
        System.out.println("average using actual fst: " + avg);
        System.out.println("fst estimate: "+fst_est);
        

        sum = 0;
        for (int i = 0; i < SNP_COUNT; i++) {
            double f_c = p1.get(i).getZeroAlleleFrequency();
            double f = p2.get(i).getZeroAlleleFrequency();
            sum += (f - f_c) * (f - f_c)
                    / ((2.0 * fst_est + 1.0 / pop) * f_c * (1 - f_c));
        }

        avg = sum / SNP_COUNT;
        System.out.println("average using re-estimated fst: " + avg);
    }
}
