package drivers;

import java.io.FileNotFoundException;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.NormalDistribution;
import org.apache.commons.math.distribution.NormalDistributionImpl;

/**
   This program outputs a list of expected p values for each index, and 
   an actual p value for each index. This can be plotted to form a 
   Quantile-Quantile plot.
 */
@Deprecated
public class PvsPPlotGenerator {
    private static final double LOWER_THRESHOLD = 1.0e-15;

    public static void main(String args[]) throws FileNotFoundException {
        NormalDistribution nd = new NormalDistributionImpl(0.0,1.0);
        
        // With size 1 the loop runs once, with i = 0, giving an expected value of 1.0.
        double size = 1;
        for (int i = 0; i < size; i++) { 
            double expect_pvalue = 1.0 - i/size;

            double actual_pvalue;
            try { 
                // This is the two-sided p value for a z score of 4: twice the lower tail of the
                // standard normal, about 6.3e-5.
                actual_pvalue = 2.0 * nd.cumulativeProbability(-4);

                if(actual_pvalue < 0)
                    actual_pvalue = LOWER_THRESHOLD;
            } catch(MathException e) {
                // A failed evaluation is printed as a p value of 0.0.
                actual_pvalue = 0.0;
            }
            System.out.println("\t" + expect_pvalue + "\t" + actual_pvalue + "\t" + 4);
        }
    }
}
