/*
 * Turns test statistics into p-values through a standard normal and a one-degree-of-freedom
 * chi-squared distribution, both shared as static fields; when the library computation throws, or
 * yields a negative value, the result is replaced by a fixed floor of 1e-15.
 */
package utility;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.ChiSquaredDistribution;
import org.apache.commons.math.distribution.ChiSquaredDistributionImpl;
import org.apache.commons.math.distribution.NormalDistribution;
import org.apache.commons.math.distribution.NormalDistributionImpl;

public class Utility {
    
    private static final NormalDistribution nd = new NormalDistributionImpl(0,1);
    private static final ChiSquaredDistribution cd = new ChiSquaredDistributionImpl(1);
    private static final double LOWER_THRESHOLD = 1e-15;

    public static double getTwoTailedPValueFromZScore(double z){
        assert z > 0;
        double p;
        try {
            // Doubles the lower tail at -z to cover both tails, so z = 1.96 gives about 2 × 0.025
            // = 0.05.
            p = (2.0 * nd.cumulativeProbability(-1.0*z));
            if(p < 0) p = LOWER_THRESHOLD;
        } catch (MathException ex) {
            p = LOWER_THRESHOLD;
        }
        return p;
    }
    
    public static double getPValueFromChiSq(double chi){
        assert chi > 0;
        double p;
        try{
          // Upper tail: the chance of a chi-squared value of at least chi, so chi = 3.84 gives
          // about 0.05.
          p = 1.0 - cd.cumulativeProbability(chi);
          if(p < 0) p = LOWER_THRESHOLD;
        }
        catch(MathException ex){
          p = LOWER_THRESHOLD;
        }
        return p;
    }

    
}
