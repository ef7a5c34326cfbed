/*
 * Simulates 200000 SNPs for two populations that drift from a shared uniform center frequency,
 * with differentiation 0.1 and 0.01. It then prints averages of squared frequency deviations, each
 * divided by a model variance. The center frequencies go into pc and the drifted ones into p1 and
 * p2, which ps also holds so loops can index populations by j. Differentiation is estimated from
 * the known center (fst_est), from the two-population mean (fst_est2) and from the pairwise
 * difference (fst_est3). Later loops put these estimates and centers into the same normalized
 * statistic.
 */
package drivers.aggregator;

import data_types.SimulatedSnp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.math.ConvergenceException;
import org.apache.commons.math.FunctionEvaluationException;

public class SimulatedDoubleDriver {

    private static final int SNP_COUNT = 200000;

    public static void main(String args[])
            throws ConvergenceException, FunctionEvaluationException {
        Random random = new Random();

        List<SimulatedSnp> p1 = new ArrayList<SimulatedSnp>();
        List<SimulatedSnp> p2 = new ArrayList<SimulatedSnp>();
        List<SimulatedSnp> pc = new ArrayList<SimulatedSnp>();

        List<List<SimulatedSnp>> ps = new ArrayList<List<SimulatedSnp>>();
        ps.add(p1);
        ps.add(p2);
        
        double[] fsts = { 0.1, 0.01 };
        // Population size whose reciprocal, 1e-7, adds sampling variance to the drift variance
        // 2*fst.
        double pop = 10000000;

        double sum = 0;
        double[] fst_est = new double[2];
        double[] fst_est2 = new double[2];

        for (int i = 0; i < SNP_COUNT; i++) {
            // The center frequency is uniform on [0,1), so f_c*(1-f_c), which later loops divide
            // by, can come arbitrarily close to zero.
            double f_c = random.nextDouble();
            pc.add(new SimulatedSnp("" + i, 1000000, f_c));
            for (int j = 0; j < 2; j++) {
                double g = random.nextGaussian();
                // The drift draw has variance (2*fst + 1/pop)*f_c*(1-f_c); for example, fst 0.1
                // and f_c 0.5 give (0.2+1e-7)*0.25 ≈ 0.05, so sd ≈ 0.224.
                double sd = Math.sqrt((2.0 * fsts[j] + 1.0 / pop) * f_c
                                * (1 - f_c));
                double f = g * sd + f_c;
                // Clipping keeps the frequency in [0,1]; clipped draws are the only case where the
                // normalized term below differs from g squared.
                if (f < 0) {
                    f = 0;
                } else if (f > 1) {
                    f = 1;
                }
                ps.get(j).add(new SimulatedSnp("" + i, pop, f));

                // Without clipping this term equals g*g, and two terms are added per SNP, so sum
                // divided by SNP_COUNT should come out near 2.
                sum += (f - f_c) * (f - f_c)
                        / ((2.0 * fsts[j] + 1.0 / pop) * f_c * (1 - f_c));
                // Mean over SNPs of (f-f_c)^2/(2*f_c*(1-f_c)), which tracks fst + 1/(2*pop), about
                // 0.1 for population 0.
                fst_est[j] += (f - f_c) * (f - f_c) / (2.0 * SNP_COUNT * f_c
                        * (1 - f_c));
            }
        }

        // This pass re-estimates differentiation with the mean of the two simulated frequencies
        // standing in for the center.
        for (int i = 0; i < SNP_COUNT; i++) {
            double favg = 0;

            for (int j = 0; j < 2; j++) {
                favg += ps.get(j).get(i).getZeroAlleleFrequency()/2;
            }

            // When both frequencies clip to the same bound, favg is 0 or 1 and the denominator
            // would be zero, so the SNP is skipped.
            if(favg != 0 && favg != 1) {
                for (int j = 0; j < 2; j++) {
                    double fj = ps.get(j).get(i).getZeroAlleleFrequency();
                    // With two populations, (fj-favg)^2 equals (f1-f2)^2/4 for both j, so both
                    // entries of fst_est2 receive identical increments.
                    fst_est2[j] += (fj - favg) * (fj - favg) / (2.0 * SNP_COUNT * favg
                            * (1 - favg));
                }
            }
        }

        double avg = sum / SNP_COUNT;
        System.out.println("average from center using actual fsts: " + avg);
        System.out.println("fst estimates: " + Arrays.toString(fst_est));
        

        double fst_est3 = 0;
        
        for (int i = 0; i < SNP_COUNT; i++) {
            double f_1 = p1.get(i).getZeroAlleleFrequency();
            double f_2 = p2.get(i).getZeroAlleleFrequency();
            
            // fst_est3 uses the same center and skip rule as fst_est2 but the full squared
            // difference, so it ends up four times each fst_est2 entry.
            double f_c = (f_1+f_2)/2;
            
            if(f_c != 0 && f_c != 1) {
                fst_est3 += (f_1-f_2)*(f_1-f_2)/(2.0 * SNP_COUNT * f_c * (1-f_c));
            }
        }
        
        
        sum = 0;
        for (int i = 0; i < SNP_COUNT; i++) {
            double f_1 = p1.get(i).getZeroAlleleFrequency();
            double f_2 = p2.get(i).getZeroAlleleFrequency();
            double f_c = pc.get(i).getZeroAlleleFrequency();
            
            // Around the known center, the pairwise difference has variance equal to the sum of
            // both drift variances, so this ratio should average near 1.
            sum += (f_1-f_2)*(f_1-f_2)/((2 * (fsts[0]+fsts[1]) +1.0/pop+1.0/pop)*f_c*(1-f_c));
        }
        
        avg = sum / SNP_COUNT;
        System.out.println("pairwise average using actual fsts and known center: "
                + avg);
        
        
        sum = 0;
        for (int i = 0; i < SNP_COUNT; i++) {
            double f_1 = p1.get(i).getZeroAlleleFrequency();
            double f_2 = p2.get(i).getZeroAlleleFrequency();
            double f_c = pc.get(i).getZeroAlleleFrequency();
            
            sum += (f_1-f_2)*(f_1-f_2)/((2 * (fst_est[0]+fst_est[1]) +1.0/pop+1.0/pop)*f_c*(1-f_c));
        }
        
        avg = sum / SNP_COUNT;
        System.out.println("pairwise average using estimated fsts and known center: "
                + avg);

        sum = 0;
        for (int i = 0; i < SNP_COUNT; i++) {
            for (int j = 0; j < 2; j++) {
                double f = ps.get(j).get(i).getZeroAlleleFrequency();
                double f_c = pc.get(i).getZeroAlleleFrequency();
                // This is the same per-population statistic as the first loop, with fst_est in
                // place of the true values.
                sum += (f - f_c) * (f - f_c)
                        / ((2.0 * fst_est[j] + 1.0 / pop) * f_c * (1 - f_c));
            }
        }

        avg = sum / SNP_COUNT;
        System.out
                .println("average from known center using estimated fsts from known center: "
                        + avg);

        sum = 0;
        for (int i = 0; i < SNP_COUNT; i++) {
            double f_star = 0;
            for (int j = 0; j < 2; j++) {
                f_star += ps.get(j).get(i).getZeroAlleleFrequency()/2;
            }

            for (int j = 0; j < 2; j++) {
                double f = ps.get(j).get(i).getZeroAlleleFrequency();
                double f_c = pc.get(i).getZeroAlleleFrequency();
                // f_star replaces the center of the deviation, but the variance still uses the
                // true center f_c.
                sum += (f - f_star) * (f - f_star)
                        / ((2.0 * fst_est[j] + 1.0 / pop) * f_c * (1 - f_c));
            }
        }

        avg = sum / SNP_COUNT;
        System.out
                .println("average from estimated center using estimated fsts from known center: "
                        + avg);
        

        sum = 0;
        for (int i = 0; i < SNP_COUNT; i++) {
            double f_star = 0;
            for (int j = 0; j < 2; j++) {
                f_star += ps.get(j).get(i).getZeroAlleleFrequency()/2;
            }

            if(f_star != 0 && f_star != 1) {
                for (int j = 0; j < 2; j++) {
                    double f = ps.get(j).get(i).getZeroAlleleFrequency();
                    // Deviation and variance now use only simulated frequencies and fst_est2.
                    sum += (f - f_star) * (f - f_star)
                            / ((2.0 * fst_est2[j] + 1.0 / pop) * f_star * (1 - f_star));
                }
            }
        }

        avg = sum / SNP_COUNT;
        System.out
                .println("average from estimated center using estimated fsts from estimated center: "
                        + avg);
        
        sum = 0;
        for (int i = 0; i < SNP_COUNT; i++) {
            double f_1 = p1.get(i).getZeroAlleleFrequency();
            double f_2 = p2.get(i).getZeroAlleleFrequency();
            
            double f_c = (f_1+f_2)/2;
            
            if(f_c != 0 && f_c != 1) {
                // Fully estimated pairwise version: the center comes from the two frequencies and
                // the differentiation from fst_est3.
                sum += (f_1-f_2)*(f_1-f_2)/((2 * (fst_est3) +1.0/pop+1.0/pop)*f_c*(1-f_c));
            }
        }
        
        avg = sum / SNP_COUNT;
        System.out.println("pairwise average using estimated fsts and estimated center: "
                + avg);
    }
}
