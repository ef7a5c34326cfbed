/*
 * Simulates 200000 SNPs for three populations that drift from a shared uniform center, each with
 * differentiation 0.01 and population size 100, and feeds them through the tree-based aggregators.
 * The calculateLogLikelihood overloads score frequencies under a Gaussian model around a reference
 * frequency, and main prints that score for the true values against the center. main then wraps
 * each population in a SimulatedAggregatingReader and estimates differentiation with
 * AllPairsTreeAggregator. It halves those estimates and passes them with the same readers to
 * ReestimatingTreeBasedStatisticAggregator, which is given three output writers and returns the
 * printed statistic.
 */
package drivers.aggregator;

import data_processors.aggregators.AllPairsTreeAggregator;
import data_processors.aggregators.ReestimatingTreeBasedStatisticAggregator;
import data_processors.aggregators.TreeBasedStatisticAggregator;

import data_types.AbstractSnp;
import data_types.SimulatedSnp;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.math.ConvergenceException;
import org.apache.commons.math.FunctionEvaluationException;

import parser.aggregator.SimulatedAggregatingReader;

public class SimulatedTreeDriver {

    private static final int SNP_COUNT = 200000;

    /**
     * Sums the Gaussian log density over populations i and SNPs j, where snps.get(i) holds
     * population i in the same SNP order as fs. The variance is (1/alleleCount + fst[i])*f*(1-f)
     * around the reference one-allele frequency f. A reference f of 0 or 1 makes the variance
     * zero, so the terms become infinite or undefined.
     */
    public static double calculateLogLikelihood(double[] fst,
            List<SimulatedSnp> fs, List<List<SimulatedSnp>> snps) {


        double sum = 0;
        for (int i = 0; i < fst.length; i++) {
            
            for(int j = 0; j < fs.size(); j++) {
                AbstractSnp wrt = fs.get(j);
                
                AbstractSnp snp = snps.get(i).get(j);
                
                double frequency = snp.getOneAlleleFrequency(wrt);
                
                double f = wrt.getOneAlleleFrequency();
                
                sum += -0.5*Math.log(2*Math.PI*f*(1-f)*(1.0/(snp.getAlleleCount())+fst[i])) -
                        (frequency-f)*(frequency-f)/(2*(1.0/(snp.getAlleleCount())+fst[i])*f*(1-f)); 
            }
        }
        
        
        return sum;
    }
    
    /**
     * Single-SNP variant: population i's entry is snps.get(i), scored against the one reference
     * fs, so snps needs at least fst.length entries.
     */
    public static double calculateLogLikelihood(double[] fst,
            SimulatedSnp fs, List<SimulatedSnp> snps) {


        double sum = 0;
        for (int i = 0; i < fst.length; i++) {
            
            AbstractSnp snp = snps.get(i);
            
            double frequency = snp.getOneAlleleFrequency(fs);
            
            double f = fs.getOneAlleleFrequency();
            
            sum += -0.5*Math.log(2*Math.PI*f*(1-f)*(1.0/(snp.getAlleleCount())+fst[i])) -
                    (frequency-f)*(frequency-f)/(2*(1.0/(snp.getAlleleCount())+fst[i])*f*(1-f)); 
        }
        
        
        return sum;
    }
    
    
    public static void main(String args[]) throws ConvergenceException,
            FunctionEvaluationException, IOException {
        Random random = new Random();

        List<SimulatedSnp> p1 = new ArrayList<SimulatedSnp>();
        List<SimulatedSnp> p2 = new ArrayList<SimulatedSnp>();
        List<SimulatedSnp> p3 = new ArrayList<SimulatedSnp>();

        List<List<SimulatedSnp>> ps = new ArrayList<List<SimulatedSnp>>();
        ps.add(p1);
        ps.add(p2);
        ps.add(p3);

        double[] fsts = { 0.01, 0.01, 0.01 };
        double[] pops = { 100, 100, 100 };

        List<SimulatedSnp> central = new ArrayList<SimulatedSnp>();

        for (int i = 0; i < SNP_COUNT; i++) {
            double d = random.nextDouble();
            central.add(new SimulatedSnp("" + i, 1000000, d));
        }

        int extreme_count = 0;
        int extreme_count_2 = 0;

        for (int i = 0; i < SNP_COUNT; i++) {

            double f_c = central.get(i).getZeroAlleleFrequency();

            for (int j = 0; j < 3; j++) {
                double g = random.nextGaussian();
                // With fst 0.01 and pop 100, f_c 0.5 gives variance (0.02+0.01)*0.25 = 0.0075, so
                // sd ≈ 0.087; the 1/pop term here is as large as the drift term.
                double sd = Math.sqrt((2.0 * fsts[j] + 1.0 / pops[j]) * f_c
                        * (1 - f_c));
                double f = g * sd + f_c;
                if (f < 0) {
                    f = 0;
                    // extreme_count tallies clipped draws across all three populations;
                    // extreme_count_2 counts only those of the third.
                    extreme_count++;
                    if (j == 2) {
                        extreme_count_2++;
                    }
                } else if (f > 1) {
                    f = 1;
                    extreme_count++;
                    if (j == 2) {
                        extreme_count_2++;
                    }
                }

                ps.get(j).add(new SimulatedSnp("" + i, pops[j], f));
            }
        }

        
        System.err.println("myll = "+calculateLogLikelihood(fsts, central, ps));
        
        
        // contains the snps that comprise each population
        SimulatedAggregatingReader sag1 = new SimulatedAggregatingReader("p1",
                p1);
        SimulatedAggregatingReader sag2 = new SimulatedAggregatingReader("p2",
                p2);
        SimulatedAggregatingReader sag3 = new SimulatedAggregatingReader("p3",
                p3);

        // all pairs of populations
        AllPairsTreeAggregator fst_estimator = new AllPairsTreeAggregator(sag1, sag2,
                sag3, (Set<String>) null);

        // The same readers are handed on to the later aggregators, so each is reset after this
        // all-pairs pass.
        double[] results = fst_estimator.calculate();

        sag1.reset();
        sag2.reset();
        sag3.reset();

        for (int i = 0; i < results.length; i++) {
            // Every all-pairs estimate is halved before being passed on as a differentiation
            // value.
            results[i] = results[i] / 2;
        }

        new TreeBasedStatisticAggregator(sag1, sag2, sag3, fsts);

        BufferedWriter w1, w2, w3;
        // Output files are opened relative to the working directory; failing to open any of them
        // is rethrown as an unchecked exception.
        try {
            w1 = new BufferedWriter(new FileWriter("output1"));
            w2 = new BufferedWriter(new FileWriter("output2"));
            w3 = new BufferedWriter(new FileWriter("output3"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        ReestimatingTreeBasedStatisticAggregator tbsa2 = new ReestimatingTreeBasedStatisticAggregator(
                sag1, sag2, sag3, results, w1, w2, w3);

        double chi3 = tbsa2.produce();

        System.out.println(Arrays.toString(results)+"\t"+chi3);
        
        System.out.println((extreme_count/(2.0*300000))+"\t"+(extreme_count_2/(2.0*300000)));
    }
}
