package utility;

/**
 * This class is designed to calculate Fst from a large number of data points in a binned manner.
 * 
 *
 */
public class BinnedFstCalculation {

    // Sum of the normalized, sample-size corrected variance terms used by the second calculation method
    private double m_sum;
    
    // Number of snps contributing to m_sum
    private double m_s;
    
    // Sum of the expected variances, used by the first calculation method
    private double m_expected_variance_sum;
    
    // Sum of the sample-size corrected variance components, used by the first calculation method
    private double m_n;
    
    // Number of snps processed
    private int m_count;
    
    /**
     * Standard constructor.
     */
    public BinnedFstCalculation () {
        m_sum = 0.0;
        m_s = 0.0;
        m_expected_variance_sum = 0;
        m_n = 0.0;
        m_count = 0;
    }
    
    /**
     * Adds another set of values to the aggregate to be calculated on.
     * @param snp1_1_freq
     * @param snp2_1_freq
     * @param snp1_c
     * @param snp2_c
     */
    public void aggregate (double snp1_1_freq, double snp2_1_freq, double snp1_c, double snp2_c) {
        
        if (snp1_c == 0 || snp2_c == 0) {
            return;
        }
        
        // the average 1-allele frequency for this snp
        double average_freq = ((snp1_1_freq*snp1_c) + (snp2_1_freq*snp2_c))/(snp1_c+snp2_c);
        
        // the squared difference of the two frequencies
        double variance_component = (snp1_1_freq - snp2_1_freq)*(snp1_1_freq - snp2_1_freq);
        
        // the expected variance given the average 1-allele frequency
        double expected_variance_component = average_freq*(1.0 - average_freq);
        
        if (average_freq > 0.05 && expected_variance_component != 0) {
            m_sum += (variance_component / expected_variance_component) - 1.0/snp1_c - 1.0/snp2_c;
            m_s++;
        }
        
        // the variance component corrected for sample size
        double n_component = variance_component - (expected_variance_component/snp1_c) - (expected_variance_component/snp2_c);
        
        // update both sums
        m_expected_variance_sum += expected_variance_component;
        m_n += n_component;
        
        // increase the snp count
        m_count++;
    }
    
    /**
     * Calculates the first Fst value
     * @return
     */
    public double calculateFst () {
        double fst = m_n/(2.0*m_expected_variance_sum);
        return fst;
    }
    
    /**
     * Calculates the second Fst value, averaging the per-snp normalized terms
     * @return
     */
    public double calculateFst2 () {
    	return m_sum/(2.0*m_s);
    }
    
    
    /**
     * Gets the number of snps aggregated in this object
     * @return
     */
    public double getCount() {
        return m_count;
    }

    /**
     * Combines the given other object into this one, aggregating the numbers
     * of both together.
     * @param other
     */
    public void combine(BinnedFstCalculation other) {
        m_sum += other.m_sum;
        m_s += other.m_s;
        m_expected_variance_sum += other.m_expected_variance_sum;
        m_n += other.m_n;
        m_count += other.m_count;
    }
}
