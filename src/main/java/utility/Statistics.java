package utility;

import java.util.List;

import org.apache.commons.math.MathException;
import org.apache.commons.math.MaxIterationsExceededException;
import org.apache.commons.math.special.Erf;
import org.apache.commons.math.stat.inference.TestUtils;

public class Statistics {

   /**
    * Generates a random number that follows a Poisson distribution with parameter 'lambda'.
    * @param lambda
    * @return
    */
    public static int samplePoisson(double lambda){
            double l = -1 * lambda;
            int k = 0;
            double p = 0;

            do{
                    k++;
                    p += Math.log(Math.random());
            } while(p >= l);

            return k-1;
    }
    
  /**
   * Computes the standard deviation from the mean using <code>NaN</code> and <code>null</code> as missing value symbols.
   * @param values
   * @param mean
   * @return
   */
    public static double standardDeviation(List<? extends Number> values, double mean){
        return Math.sqrt(variance(values,mean));
    }
    
    /**
     * Computes the standard deviation from the mean ignoring missing values (NaN).
     * @param values
     * @param mean
     * @return 
     */
     public static double standardDeviation(double[] values, double mean){
        return Math.sqrt(variance(values,mean));
    }
  
    /**
    * Computes the variance from the mean ignoring missing values.
    * @param values
    * @param mean
    * @return 
    */
    public static double variance(double[] values, double mean){
        double total = 0;
        int skip_count = 0;
        for(double v : values){
            if(Double.isInfinite(v) || Double.isNaN(v)){
                skip_count++;
                continue;
            }
            total += (v - mean) * (v - mean);
        }
        return total/(values.length - skip_count);
    }

    /**
     * Computes the variance from the mean.
     * @param values
     * @param mean
     * @return 
     */
    public static double variance(List<? extends Number> values, double mean) {
        double total = 0.0;
        int count = 0;
        for (Number v : values) {
            if (v == null || Double.isInfinite(v.doubleValue()) || Double.isNaN(v.doubleValue())) continue;
            total += (v.doubleValue() - mean) * (v.doubleValue() - mean);
            count++;
        }
        return total / count;
    }
    
    /**
    * Counts how many values are not null.
    * @param values
    * @return 
    */    
    public static int nonNullSize(List<? extends Number> values){
        int count = 0;
        for(Number v : values)
            if(v!=null) count++;
        return count;
    }
    
     /**
     * Computes the mean ignoring missing values (NaN).
     * @param values
     * @return 
     */
     public static double mean(double[] values){
        double total = 0;
        int skip_count = 0;
        for(double v : values){
            if(Double.isInfinite(v) || Double.isNaN(v)){
                skip_count++;
                continue;
            }
            total += v;
        }
        return total/(values.length - skip_count);
    }

    /**
     * Computes the mean using <code>null</code> as missing value symbol.
     * @param values
     * @return
     */
    public static double mean(List<? extends Number> values){
        double total = 0;
        int count = 0;
        for(Number v : values){
            if(v == null) continue;
            total += v.doubleValue();
            count++;
        }
        return total / count;
    }
    
    private static final double RAD_2 = Math.sqrt(2);
    
    /**
     * Computes the probability of actually observing the 'value' or more, given the null hypothesis of
     * having a normal distribution of the data with the given mean and standard deviation.
     * @param value
     * @param mean
     * @param sd
     * @return 
     */
    public static double pvalue(double value, double mean, double sd) throws MathException{
        //the p value of observing this value is 1 - cumulative(value) where 
        //the cumulative(value) is the area under the normal distribution curve
        //from -inf to the value
        //
        //cumulative value should be computed like this:
        //   1 + ERF((value - mean) / (sqrt(2) * sd))
        // -----------------------------------------
        //                      2         
        return 1.0 - ((1.0 + Erf.erf( (value - mean)  / (RAD_2 * sd) )) / 2.0);
    }
    
    public static double pvalue(double value, double[] values) throws MathException{
        double mean = Statistics.mean(values);
        double standard_deviation = standardDeviation(values, mean);
        try{
            if(value == mean) return 0.5;
            double pval = pvalue(value, mean, standard_deviation);
            return pval;
        }
        catch(MaxIterationsExceededException me){
            //should only happen when p is extreme
            //(means that the mean is far away from the value)
            if(value > mean)
                return 0;
            else
                return 1;           
        }
    }

    /**
     * Computes the rank p-value of a datapoint with respect to a given datapoint sample.
     * @param value
     * @param values
     * @return 
     */
    public static double rankpvalue(double value, double[] values) throws MathException {
        int count=0;
        for(double d : values)
            if(d >= value) count++;
        return (double)count / (double)values.length;
    }
    
    public static double[] getArray(List<? extends Number> values){
        double[] array = new double[Statistics.nonNullSize(values)];
        int i=0;
        for(Number v : values){
            if(v!=null) array[i++] = v.doubleValue();
        }
        return array;
    }
    
    
    /**
     * Computes a p-value for rejecting the null hypothesis that the means of the two data sets are the same
     * (with unknown and possibly unequal variances). It uses the alternative t-test (i.e. Welch t-test).
     * @param v1
     * @param v2
     * @return 
     */
    public static double tTest(List<? extends Number> v1, List<? extends Number> v2){
        try {
            return TestUtils.tTest(getArray(v1), getArray(v2));
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (MathException e) {
            throw new RuntimeException(e);
        }
    }
}
