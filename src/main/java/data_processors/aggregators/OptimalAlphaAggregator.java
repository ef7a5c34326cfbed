/*
 * Runs the same three-population walk and filters as the actual-alpha aggregator. Besides the a
 * and b sums, it also builds the coefficients of a fourth-degree numerator and a second-degree
 * denominator polynomial in a, and only prints them to standard error. The returned value comes
 * from a_sum, b_sum and an expected-variance sum, so the polynomial coefficients do not change it.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

public class OptimalAlphaAggregator {
	private AbstractAggregatingReader m_population_1;
	private AbstractAggregatingReader m_population_2;
	private AbstractAggregatingReader m_population_3;
	private MultipleQueueReader m_reader;
	private Set<String> m_ignore;

	public OptimalAlphaAggregator(AbstractAggregatingReader population_1,
			AbstractAggregatingReader population_2,
			AbstractAggregatingReader population_3, Set<String> ignore) {
		this.m_population_1 = population_1;
		this.m_population_2 = population_2;
		this.m_population_3 = population_3;
		this.m_reader = new MultipleQueueReader(this.m_population_1,
				this.m_population_2, this.m_population_3);
		this.m_ignore = ignore;
	}

	public double calculate() {
		double expected_variance_sum = 0;
		double a_sum = 0;
		double b_sum = 0;
		
		double a_4_num = 0;
		double a_3_num = 0;
		double a_2_num = 0;
		double a_1_num = 0;
		double a_0_num = 0;
		
		double a_2_den = 0;
		double a_1_den = 0;
		double a_0_den = 0;
		
		while (this.m_reader.hasNext()) {
			List<AbstractSnp> snps = this.m_reader.next();
			AbstractSnp snp1 = snps.get(0);
			AbstractSnp snp2 = snps.get(1);
			AbstractSnp snp3 = snps.get(2);

			if (snp2 == null || snp1 == null || snp3 == null
					|| ((m_ignore != null) && m_ignore.contains(snp1.getId()))){
				continue;
			}

			assert (snp1.isValidAlignment(snp2));
			assert (snp2.isValidAlignment(snp3));

			if (snp1.isAmbiguousAlignment(snp2)
					|| snp2.isAmbiguousAlignment(snp3)) {
				continue;
			}
			
			double snp1_1_freq = snp1.getOneAlleleFrequency();
			double snp2_1_freq = snp2.getOneAlleleFrequency(snp1);
			double snp3_1_freq = snp3.getOneAlleleFrequency(snp1);
			double snp1_c = snp1.getAlleleCount();
			double snp2_c = snp2.getAlleleCount();
			double snp3_c = snp3.getAlleleCount();

			// Each of term1, term2 and term3 feeds three adjacent powers of a, weighted by inverse
			// allele counts: term1 feeds a^4 to a^2, term2 feeds a^3 to a^1, and term3 feeds a^2
			// to a^0.
			double term1 = (snp1_1_freq-snp2_1_freq)*(snp1_1_freq-snp2_1_freq);
			double term2 = (snp1_1_freq-snp2_1_freq)*(snp2_1_freq + snp3_1_freq - 1.0);
			double term3 = (snp2_1_freq+snp3_1_freq)*(snp2_1_freq+snp3_1_freq - 1.0);
			
			a_4_num += (0.25*term1*(1.0/snp1_c+1.0/snp2_c));
			a_3_num += (-0.5*term1*(1.0/snp2_c));
			a_2_num += (0.25*term1*(1.0/snp2_c + 1.0/snp3_c));
			
			a_3_num += (0.5*term2*(1.0/snp1_c+1.0/snp2_c));
			a_2_num += (-1.0*term2/snp2_c);
			a_1_num += (0.5*term2*(1.0/snp2_c + 1.0/snp3_c));
			
			a_2_num += (0.25*term3*(1.0/snp1_c + 1.0/snp2_c));
			a_1_num += (-0.5*term3/snp2_c);
			a_0_num += (0.25*term3*(1.0/snp2_c + 1.0/snp3_c));

			// t2 and t3 supply the count-free part of the numerator at a^1 and a^0, alongside
			// term1 at a^2.
			double t2 = (snp1_1_freq-snp2_1_freq)*(snp2_1_freq-snp3_1_freq);
			double t3 = (snp2_1_freq-snp3_1_freq)*(snp2_1_freq-snp3_1_freq);

			a_2_num += (term1);
			a_1_num += (2.0*t2);
			a_0_num += (t3);
			
			// The denominator coefficients are -0.25, -0.5 and -0.25 times term1, term2 and term3.
			a_2_den += (-0.25*term1);
			a_1_den += (-0.5*term2);
			a_0_den += (-0.25*term3);
			
			// These are the same a and b contributions per position as in the actual-alpha
			// aggregator.
			a_sum += term1 - snp3_1_freq*(1.0-snp3_1_freq)*(1.0/snp1_c + 1.0/snp2_c);
			b_sum += 2.0*t2 + snp3_1_freq*(1.0-snp3_1_freq)/snp2_c;
			// Adds 2*p3*(1-p3) per position; for example, p3=0.5 adds 0.5.
			expected_variance_sum += 2.0*snp3_1_freq*(1.0-snp3_1_freq);
		}
		System.err.println(a_4_num + "*a^4 "+ a_3_num + "*a^3 " + a_2_num + "*a^2 " + a_1_num + "*a "+ a_0_num);
		System.err.println("------------------------------");
		System.err.println(a_2_den + "*a^2 " + a_1_den + "*a " + a_0_den);
		// Dividing both sums by expected_variance_sum cancels out in -b/(2a), so the result equals
		// -b_sum/(2*a_sum) whenever that sum is non-zero. With no usable positions, every sum is 0
		// and the result is NaN.
		double a = a_sum / expected_variance_sum;
		double b = b_sum / expected_variance_sum;
		return -1.0 * b / (2 * a);
	}
}
