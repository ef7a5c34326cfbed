package data_types;

/**
 * A simulated SNP. All share one allele pair, and each lies on chromosome 0 at the
 * position given by its numeric id.
 */
public class SimulatedSnp extends AbstractSnp {
	private double m_allele_count;
	private double m_zero_frequency;
	
	public SimulatedSnp(String id, double allele_count, double zero_frequency) {
		super(id, null, 'A', 'G');
		m_allele_count = allele_count;
		m_zero_frequency = zero_frequency;
	}
	
	@Override
	public SnpLocation getLocation() {
		return new SnpLocation(0, Integer.parseInt(getId()));
	}
	
	@Override
	public double getAlleleCount() {
		return m_allele_count;
	}
	
	@Override
	public double getZeroAlleleFrequency() {
		return m_zero_frequency;
	}
}
