package data_types;

/**
 * A SNP of a sample mixed from two populations, ratio of it from the first.
 */
public class CombinedSnp extends AbstractSnp {
	private double m_one_frequency;
	private double m_allele_count;
	
	public CombinedSnp(AbstractSnp first, AbstractSnp second, double ratio) {
		super(first.getId(), first.getLocation(), first.getReference(), first.getDerived());
		m_one_frequency = ratio * first.getOneAlleleFrequency() + (1 - ratio) * second.getOneAlleleFrequency(first);
		// the count whose binomial variance matches that of the mixture
		m_allele_count = 1 / (ratio * ratio / first.getAlleleCount() + (1 - ratio) * (1 - ratio) / second.getAlleleCount());
	}
	
	@Override
	public double getAlleleCount() {
		return m_allele_count;
	}
	
	@Override
	public double getZeroAlleleFrequency() {
		return 1 - m_one_frequency;
	}
}
