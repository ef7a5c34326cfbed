/*
 * Tallies values against fixed thresholds to build an empirical cumulative distribution, and keeps
 * every value, their sum and count. Each add call updates the per-threshold counts, the stored
 * list, the sum and the total together. getCdf and printCdf read the counts and the total.
 * writeChiSquaredComparison sorts the stored values and writes each one's empirical and
 * one-degree-of-freedom chi-squared -log10 tail probabilities to a file.
 */
package utility;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.ChiSquaredDistribution;
import org.apache.commons.math.distribution.ChiSquaredDistributionImpl;

public class DistributionChecker {

    private int[] m_count;
    private double[] m_checkpoints;
    private int m_total;
    private List<Double> m_data = new ArrayList<Double>();
    private double m_sum = 0;
    
    /**
     * Creates a new checker with the given checkpoints
     * @param checkpoints
     */
    public DistributionChecker (double...checkpoints) {
        
        m_checkpoints = Arrays.copyOf(checkpoints, checkpoints.length);
        m_count = new int[m_checkpoints.length];
        m_total = 0;
        m_sum = 0;
    }
    
    public void add (double value) {
        for (int i = 0; i < m_checkpoints.length; i++) {
            double checkpoint = m_checkpoints[i];
            // Counts are cumulative because a value is counted at every checkpoint it does not
            // exceed; with checkpoints 1, 2, 3 the value 1.5 increments indices 1 and 2.
            if (value <= checkpoint) {
                m_count[i] += 1;
            }
        }
        m_data.add(value);
        m_sum += value;
        m_total++;
    }
    
    public double[] getCdf () {
        double[] results = new double[m_checkpoints.length];
        for (int i = 0; i < m_checkpoints.length; i++) {
            // Before any add, m_total is zero, so each entry is 0/0, which is NaN.
            results[i] = (double)m_count[i]/(double)m_total;
        }
        return results;
    }
    
    public void printCdf () {
        double[] cdf = getCdf();
        for (int i = 0; i < m_checkpoints.length; i++) {
            System.out.println(m_checkpoints[i] + ":\t" + cdf[i]);
        }
        System.out.println("E[chi] = " + m_sum/m_total);
    }
    /**
     * Writes out a comparison between the 1df chi squared distribution and the collected data
     * @param filename
     */
    public void writeChiSquaredComparison(String filename) {
    	// sort the data
    	Collections.sort(m_data);
    	
	    // create the chi-squared distribution
	    ChiSquaredDistribution csd = new ChiSquaredDistributionImpl(1);

	    
	    try { 
	    	BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
	
	    	// go through trying to match this up
	    	for (int i = 0; i < m_data.size(); i++) {
	    		// Empirical tail for the i-th sorted value; with 4 values, i=0 gives 0 and i=2
	    		// gives -log10(0.5), about 0.301. Since i stays below the size, the logarithm
	    		// never receives zero.
	    		double p1 = -1.0*Math.log10(1.0 - (double)i/(double)m_data.size());
	    		// This becomes infinite when the chi-squared CDF evaluates to exactly 1.
	    		double p2 = -1.0*Math.log10(1.0-csd.cumulativeProbability(m_data.get(i)));
	    		if (Double.isInfinite(p2)) {
	    			System.out.println("Infinite for: " + m_data.get(i));
	    		}
	    		writer.write(p1 + "\t" + p2 + "\t" + m_data.get(i));
	    		writer.newLine();
	    	}
	    	writer.close();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } catch (MathException e) {
	    	e.printStackTrace();
	    }
    }
}
