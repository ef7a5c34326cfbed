/*
 * Computes per-site population branch statistics for three populations and writes one
 * tab-separated line per site to each population's writer. Sites are read in step from the three
 * readers, and a site is skipped when its population-1 ID is in the ignore set. For each site, a
 * bias-corrected pairwise FST is formed for every pair from allele frequencies and allele counts.
 * It is turned into a divergence time, and the three times are split into per-population branch
 * lengths. After the readers are exhausted all three writers are closed, so produce can be called
 * only once per instance.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

public class PbsAggregator {
	private static final Logger logger = Logger.getLogger(PbsAggregator.class);
	private AbstractAggregatingReader m_population_1;
	private AbstractAggregatingReader m_population_2;
	private AbstractAggregatingReader m_population_3;
	private MultipleQueueReader m_reader;
	private Set<String> m_ignore_snps;
	/**
	 * Index i receives the output for population i+1; all three are closed by produce.
	 */
	private Writer[] m_writers;
	
	public PbsAggregator(AbstractAggregatingReader population_1,
						AbstractAggregatingReader population_2,
						AbstractAggregatingReader population_3,
						Set<String> ids, 
						Writer writer1,
						Writer writer2,
						Writer writer3){
		this.m_population_1 = population_1;
		this.m_population_2 = population_2;
		this.m_population_3 = population_3;
		this.m_ignore_snps = ids;	
		this.m_reader = new MultipleQueueReader(
			this.m_population_1, this.m_population_2, this.m_population_3);
		this.m_writers = new Writer[3];
		this.m_writers[0] = writer1;
		this.m_writers[1] = writer2;
		this.m_writers[2] = writer3;
	}

	public void produce() throws IOException{

		while(this.m_reader.hasNext() ){
			List<AbstractSnp> snps = this.m_reader.next();	


			AbstractSnp snp1 = snps.get(0);
			AbstractSnp snp2 = snps.get(1);
			AbstractSnp snp3 = snps.get(2);
			
			if(this.m_ignore_snps == null ||
									(!this.m_ignore_snps.contains(snp1.getId()))){

				double f1 = snp1.getOneAlleleFrequency();
				// Frequencies of populations 2 and 3 are taken for population 1's allele, so all
				// three describe the same allele.
				double f2 = snp2.getOneAlleleFrequency(snp1);
				double f3 = snp3.getOneAlleleFrequency(snp1);

				
				double n1 = snp1.getAlleleCount();
				double n2 = snp2.getAlleleCount();
				double n3 = snp3.getAlleleCount();
				
				// Expected heterozygosity 2f(1-f) of each sample, used in the sampling-variance
				// corrections below.
				double alpha1 = 2*f1*(1.0 - f1);
				double alpha2 = 2*f2*(1.0 - f2);
				double alpha3 = 2*f3*(1.0 - f3);
				// Numerator of the pair's FST: squared frequency difference minus its expected
				// sampling contribution, so it can fall below zero.
				double a12 =  (f1 - f2)*(f1-f2)  
									- (n1 + n2)*(n1*alpha1 + n2*alpha2)/(4.0*n1*n2*(n1+n2 - 1.0));

				double a13 = (f1 - f3)*(f1-f3)  
									- (n1+ n3)*(n1*alpha1 + n3*alpha3)/(4.0*n1*n3*(n1+n3 - 1.0));

				double a23 = (f2 - f3)*(f2-f3)  
									- (n2+ n3)*(n2*alpha2 + n3*alpha3)/(4.0*n2*n3*(n2+n3 - 1.0));
				
				double ab12 =  (f1 - f2)*(f1-f2)  
									+ (4*n1*n2 - n1 - n2)*(n1*alpha1 + n2*alpha2)/(4.0*n1*n2*(n1+n2 - 1.0));
				double ab13 =  (f1 - f3)*(f1-f3)  
									+ (4*n1*n3 - n1 - n3)*(n1*alpha1 + n3*alpha3)/(4.0*n1*n3*(n1+n3 - 1.0));
				double ab23 =  (f2 - f3)*(f2-f3)  
									+ (4*n2*n3 - n2 - n3)*(n2*alpha2 + n3*alpha3)/(4.0*n2*n3*(n2+n3 - 1.0));


				// Ratio of corrected between-population to total variance for each pair.
				double fst12 = a12/ab12;
				double fst13 = a13/ab13;
				double fst23 = a23/ab23;

				// Log transform -ln(1-FST); an FST of 1 gives infinity and above 1 gives NaN.
				double t12 = -1*Math.log(1-fst12);
				double t13 = -1*Math.log(1-fst13);
				double t23 = -1*Math.log(1-fst23);
				// Splits pairwise times into branches; e.g. t12=0.3, t13=0.2, t23=0.1 gives
				// pbs1=0.2, pbs2=0.1, pbs3=0.
				double pbs1 = (t12 + t13 - t23)/2.0;
				double pbs2 = (t12 + t23 - t13)/2.0;
				double pbs3 = (t13 + t23 - t12)/2.0;
				
				this.m_writers[0].write(
						snp1.getId() + "\t" + f1 + "\t" + pbs1 + "\n" );
				this.m_writers[1].write(
						snp1.getId() + "\t" + f2 + "\t" + pbs2 + "\n" );
				this.m_writers[2].write(
						snp1.getId() + "\t" + f3 + "\t" + pbs3 + "\n" );
				
				// Negative branch lengths for population 1 are logged at debug level with their
				// frequencies and counts.
				if(pbs1 < 0){
					logger.debug(snp1.getId() + "\t" +
						f1 + "\t" +
						f2 + "\t" +
						f3 + "\t" +
						n1 + "\t" +
						n2 + "\t" +
						n3);
				}
			}
		}

		//then close it
		for(Writer w : this.m_writers){
			// Reached only when every write succeeded; an IOException during the loop leaves the
			// writers open.
			w.close();
		}
	}
}
