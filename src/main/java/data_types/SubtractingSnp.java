/*
 * Estimates the remaining component of a mix by removing a known fraction of another SNP,
 * inverting the mixing that CombinedSnp applies.
 */
package data_types;

/**
 * The remaining component of an admixed SNP, from, that holds ratio of another, subtracted.
 */
public class SubtractingSnp extends AbstractSnp {
	private double m_one_frequency;
	private double m_allele_count;
	
	public SubtractingSnp(AbstractSnp from, AbstractSnp subtracted, double ratio) {
		super(from.getId(), from.getLocation(), from.getReference(), from.getDerived());
		// Solves f = ratio*s + (1-ratio)*r for r: f 0.5, s 0.8 and ratio 0.25 give (0.5-0.2)/0.75
		// = 0.4.
		double frequency = (from.getOneAlleleFrequency() - ratio * subtracted.getOneAlleleFrequency(from)) / (1 - ratio);
		m_one_frequency = Math.min(1, Math.max(0, frequency));
		m_allele_count = (1 - ratio) * (1 - ratio) / (1 / from.getAlleleCount() + ratio * ratio / subtracted.getAlleleCount());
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
