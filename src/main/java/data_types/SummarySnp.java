package data_types;

/**
 * A SNP read from a summary file: a genotype count and a reference allele frequency.
 */
public class SummarySnp extends AbstractSnp {
	private double m_genotype_count;
	private double m_zero_frequency;
	
	public SummarySnp(String id, int chromosome, int position, char reference, char derived,
			double genotype_count, double zero_frequency) {
		super(id, new SnpLocation(chromosome, position), reference, derived);
		m_genotype_count = genotype_count;
		m_zero_frequency = zero_frequency;
	}
	
	@Override
	public double getAlleleCount() {
		return 2 * m_genotype_count;
	}
	
	@Override
	public double getZeroAlleleFrequency() {
		return m_zero_frequency;
	}
}
