/*
 * Walks aligned SNP records from three populations in step and skips positions where a population
 * has no record, the first population's id is in the ignore set, or the alignment is ambiguous.
 * For each remaining position it adds to two sums built from allele frequencies and allele counts.
 * calculate() returns -b/(2a), which is where a*x^2 + b*x is lowest when a is positive; it reads
 * from the one reader built in the constructor.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

public class OptimalActualAlphaAggregator {
	private AbstractAggregatingReader m_population_1;
	private AbstractAggregatingReader m_population_2;
	private AbstractAggregatingReader m_population_3;
	private MultipleQueueReader m_reader;
	private Set<String> m_ignore;

	public OptimalActualAlphaAggregator(AbstractAggregatingReader population_1,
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
		double a_sum = 0;
		double b_sum = 0;
		while (this.m_reader.hasNext()) {
			List<AbstractSnp> snps = this.m_reader.next();
			AbstractSnp snp1 = snps.get(0);
			AbstractSnp snp2 = snps.get(1);
			AbstractSnp snp3 = snps.get(2);

			// A position counts only when all three populations have a record, and the optional
			// ignore set is checked against snp1's id alone.
			if (snp2 == null || snp1 == null || snp3 == null
					|| ((m_ignore != null) && m_ignore.contains(snp1.getId()))){
				continue;
			}

			// These checks run only when assertions are enabled; ambiguous alignments are skipped
			// below either way.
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

			// Example: p1=0.6, p2=0.4, p3=0.5 and both counts 100 give an a term of 0.04 -
			// 0.25*0.02 = 0.035 and a b term of 2*(-0.02 + 0.0025) = -0.035, so that position
			// alone returns 0.5.
			a_sum += (snp1_1_freq - snp2_1_freq)* (snp1_1_freq - snp2_1_freq) - 
									(snp3_1_freq)*(1.0-snp3_1_freq)*((1.0 / snp1_c) + (1.0 / snp2_c));
			b_sum += 2*( (snp1_1_freq - snp2_1_freq)*( snp2_1_freq - snp3_1_freq) + ((snp3_1_freq)*(1.0-snp3_1_freq)/snp2_c) );
			
			// On a non-finite sum the loop stops, and the returned value is computed from that
			// sum.
			if (Double.isInfinite(a_sum) || Double.isNaN(a_sum)){
				System.err.println("its a sum at " + snp1.getId());
				break;
			}

			if(Double.isInfinite(b_sum) || Double.isNaN(b_sum)){
				System.err.println("its b sum at " + snp1.getId());
				break;
			}

		}
		// With no usable positions both sums stay 0, and 0/0 gives NaN.
		return -1.0 * b_sum / (2 * a_sum);
	}
}
