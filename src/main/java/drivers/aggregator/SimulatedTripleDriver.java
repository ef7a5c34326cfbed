/*
 * Simulates 100000 SNPs for three populations drifting from a uniform center, with differentiation
 * 0.02, 0.01 and 0.01 and population sizes 1e7, 1e7 and 1e6, and compares ways of estimating
 * differentiation. fst_est uses the known center and fst_est2 the mean of all three frequencies.
 * fst_causal uses the mean of the first two populations, scaled by the three-way mean's variance.
 * Later loops print per-population averages of squared deviations divided by a model variance,
 * swapping in those estimates and centers. The last loop centers on an inverse-variance weighted
 * mean of populations 0 and 1.
 */
package drivers.aggregator;

import data_types.SimulatedSnp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.math.ConvergenceException;
import org.apache.commons.math.FunctionEvaluationException;

public class SimulatedTripleDriver {

    private static final int SNP_COUNT = 100000;

    public static void main(String args[])
            throws ConvergenceException, FunctionEvaluationException {
        Random random = new Random();

        List<SimulatedSnp> p1 = new ArrayList<SimulatedSnp>();
        List<SimulatedSnp> p2 = new ArrayList<SimulatedSnp>();
        List<SimulatedSnp> p3 = new ArrayList<SimulatedSnp>();

        List<List<SimulatedSnp>> ps = new ArrayList<List<SimulatedSnp>>();
        ps.add(p1);
        ps.add(p2);
        ps.add(p3);

        double[] fsts = { 0.02, 0.01, 0.01 };
        double[] fst_est = new double[3];
        double[] fst_est2 = new double[3];
        double[] fst_causal = new double[2];
        double[] pops = { 10000000, 10000000, 1000000 };

        List<SimulatedSnp> central = new ArrayList<SimulatedSnp>();

        for (int i = 0; i < SNP_COUNT; i++) {
            double f_c = random.nextDouble();
            central.add(new SimulatedSnp("" + i, 1000000, f_c));

            for (int j = 0; j < 3; j++) {
                double g = random.nextGaussian();
                // For example, fst 0.02, pop 1e7 and f_c 0.5 give variance (0.04+1e-7)*0.25 ≈
                // 0.01, so sd ≈ 0.1.
                double sd = Math.sqrt((2.0 * fsts[j] + 1.0 / pops[j]) * f_c
                        * (1.0 - f_c));
                double f = g * sd + f_c;
                if (f < 0) {
                    f = 0;
                } else if (f > 1) {
                    f = 1;
                }
                ps.get(j).add(new SimulatedSnp("" + i, pops[j], f));

                // Averages to about fsts[j] + 1/(2*pops[j]); for the third population that is 0.01
                // + 5e-7 = 0.0100005.
                fst_est[j] += (f - f_c) * (f - f_c)
                        / (2.0 * SNP_COUNT * f_c * (1 - f_c));
            }
        }

        for (int i = 0; i < SNP_COUNT; i++) {
            double favg = 0;

            for (int j = 0; j < 3; j++) {
                favg += ps.get(j).get(i).getZeroAlleleFrequency() / 3;
            }

            // favg reaches 0 or 1 when all three frequencies clip to the same bound; the
            // denominator would then be zero, so those SNPs are skipped.
            if (favg != 0 && favg != 1) {
                for (int j = 0; j < 3; j++) {
                    double fj = ps.get(j).get(i).getZeroAlleleFrequency();
                    fst_est2[j] += (fj - favg) * (fj - favg)
                            / (2.0 * SNP_COUNT * favg * (1 - favg));
                }
            }
        }
        
        for (int i = 0; i < SNP_COUNT; i++) {
            double favg = 0;
            double fc = 0;

            for (int j = 0; j < 3; j++) {
                favg += ps.get(j).get(i).getZeroAlleleFrequency() / 3;
            }
            // fc is the mean of populations 0 and 1 only; the third population enters fst_causal
            // only through the favg variance term.
            for (int j = 0; j < 2; j++) {
                fc += ps.get(j).get(i).getZeroAlleleFrequency() / 2;
            }

            if (favg != 0 && favg != 1) {
                for (int j = 0; j < 2; j++) {
                    double fj = ps.get(j).get(i).getZeroAlleleFrequency();
                    fst_causal[j] += (fj - fc) * (fj - fc)
                            / (2.0 * SNP_COUNT * favg * (1 - favg));
                }
            }
        }

        
        System.out.println("fsts:\t"+Arrays.toString(fst_est));
        System.out.println("fsts2:\t"+Arrays.toString(fst_est2));
        

        for (int j = 0; j < 3; j++) {
            double sum = 0;
            for (int i = 0; i < SNP_COUNT; i++) {
                double f = ps.get(j).get(i).getZeroAlleleFrequency();
                double f_c = central.get(i).getZeroAlleleFrequency();
                // Without clipping each term equals g squared, so each printed average should be
                // near 1.
                sum += (f - f_c) * (f - f_c) / ((2.0 * fsts[j] + 1.0 / pops[j])
                        * f_c * (1 - f_c));
            }
            double avg = sum / SNP_COUNT;
            System.out.println("pop " +j +" average using actual fsts: " + avg);
        }

        for (int j = 0; j < 3; j++) {
            double sum = 0;
            for (int i = 0; i < SNP_COUNT; i++) {
                double f = ps.get(j).get(i).getZeroAlleleFrequency();
                double f_c = central.get(i).getZeroAlleleFrequency();
                sum += (f - f_c) * (f - f_c) / ((2.0 * fst_est[j] + 1.0 / pops[j])
                        * f_c * (1 - f_c));
            }
            double avg = sum / SNP_COUNT;
            System.out.println("pop " +j +" average using estimated fsts: " + avg);
        }

        for (int j = 0; j < 3; j++) {
            double sum = 0;
            for (int i = 0; i < SNP_COUNT; i++) {
                double f = ps.get(j).get(i).getZeroAlleleFrequency();
                double f_c = (ps.get(0).get(i).getZeroAlleleFrequency()+
                        ps.get(1).get(i).getZeroAlleleFrequency()+
                        ps.get(2).get(i).getZeroAlleleFrequency())/3;

                // Skip SNPs whose three-way mean sits at a bound, where f_c*(1-f_c) is zero; the
                // average still divides by the full SNP_COUNT.
                if(f_c == 0 || f_c == 1) continue;
                
                sum += (f - f_c) * (f - f_c) / ((2.0 * fst_est2[j] + 1.0 / pops[j])
                        * f_c * (1 - f_c));
            }
            double avg = sum / SNP_COUNT;
            System.out.println("pop " +j +" average using estimated fsts: " + avg);
        }
        
        

        for (int j = 0; j < 2; j++) {
            double sum = 0;
            for (int i = 0; i < SNP_COUNT; i++) {
                double f = ps.get(j).get(i).getZeroAlleleFrequency();
                
                double f_avg = (ps.get(0).get(i).getZeroAlleleFrequency()+
                        ps.get(1).get(i).getZeroAlleleFrequency()+
                        ps.get(2).get(i).getZeroAlleleFrequency())/3;
                
                double f_c = (ps.get(0).get(i).getZeroAlleleFrequency()+
                        ps.get(1).get(i).getZeroAlleleFrequency())/2;
                
                if(f_c == 0 || f_c == 1) continue;

                // The deviation is measured from the two-population mean, while the variance uses
                // the three-way mean f_avg.
                sum += (f - f_c) * (f - f_c) / ((2.0 * fst_causal[j] + 1.0 / pops[j])
                        * f_avg * (1 - f_avg));
            }
            double avg = sum / SNP_COUNT;
            System.out.println("pop " +j +" average using estimated fsts: " + avg);
        }
        
        
        for (int j = 0; j < 2; j++) {
            double sum = 0;
            for (int i = 0; i < SNP_COUNT; i++) {
                double f = ps.get(j).get(i).getZeroAlleleFrequency();
                
                double f_c = (ps.get(0).get(i).getZeroAlleleFrequency()+
                        ps.get(1).get(i).getZeroAlleleFrequency()+
                        ps.get(2).get(i).getZeroAlleleFrequency())/3;
                
                // f_est is the inverse-variance weighted mean of populations 0 and 1, with weights
                // 1/((2*fst_est2[k] + 1/pops[j])*f_c*(1-f_c)); with equal fst_est2 entries it
                // reduces to (f0+f1)/2.
                double f_est = ps.get(0).get(i).getZeroAlleleFrequency()/((2.0 * fst_est2[0] + 1.0 / pops[j])
                        * f_c * (1 - f_c));
                
                f_est += ps.get(1).get(i).getZeroAlleleFrequency()/((2.0 * fst_est2[1] + 1.0 / pops[j])
                        * f_c * (1 - f_c));
                
                f_est /= 1.0/((2.0 * fst_est2[0] + 1.0 / pops[j])
                        * f_c * (1 - f_c)) + 1.0/((2.0 * fst_est2[1] + 1.0 / pops[j])
                                * f_c * (1 - f_c));
                
                // The bound check comes after f_est, whose weights divide by zero when f_c is 0 or
                // 1, but an f_est from a skipped SNP is never used.
                if(f_c == 0 || f_c == 1) continue;

                sum += (f - f_est) * (f - f_est) / ((2.0 * fst_est2[j] + 1.0 / pops[j])
                        * f_c * (1 - f_c));
            }
            double avg = sum / SNP_COUNT;
            System.out.println("pop " +j +" average using estimated fsts: " + avg);
        }

        
    }
}
