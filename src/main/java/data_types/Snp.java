/*
 * Holds per-SNP genotype tallies and derives from them the allele count, the reference allele
 * frequency, the minor allele frequency and the missing fraction, optionally carrying
 * per-individual genotype and ancestry strings.
 */
package data_types;

/**
 * A SNP read from genotype files: the number of individuals carrying 0, 1 or 2 copies
 * of the derived allele, and those missing.
 */
public class Snp extends AbstractSnp {
	private double m_zero_count;
	private double m_one_count;
	private double m_two_count;
	private double m_missing_count;
	private String m_genotypes;
	private String m_ancestry;
	
	public Snp(double zero_count, double one_count, double two_count, double missing_count,
			int chromosome, int position, String id, char reference, char derived) {
		this(zero_count, one_count, two_count, missing_count, chromosome, position, id, reference, derived, null, null);
	}
	
	public Snp(double zero_count, double one_count, double two_count, double missing_count,
			int chromosome, int position, String id, char reference, char derived, String genotypes, String ancestry) {
		super(id, new SnpLocation(chromosome, position), reference, derived);
		m_zero_count = zero_count;
		m_one_count = one_count;
		m_two_count = two_count;
		m_missing_count = missing_count;
		m_genotypes = genotypes;
		m_ancestry = ancestry;
	}
	
	@Override
	public double getAlleleCount() {
		// Each genotyped individual adds two alleles and missing individuals add none: counts of
		// 10, 5 and 5 give 40.
		return 2 * (m_zero_count + m_one_count + m_two_count);
	}
	
	@Override
	public double getZeroAlleleFrequency() {
		// Individuals in m_zero_count carry two reference alleles and heterozygotes carry one, so
		// (2*10 + 5) / 40 = 0.625; with all counts zero this is 0/0, which is NaN.
		return (2 * m_zero_count + m_one_count) / getAlleleCount();
	}
	
	public double getMissingDataPercentage() {
		// The denominator includes missing individuals, and the result is a fraction not scaled by
		// 100: 2 missing beside 18 typed gives 0.1.
		return m_missing_count / (m_zero_count + m_one_count + m_two_count + m_missing_count);
	}
	
	public double getMinorAlleleFrequency() {
		return Math.min(getZeroAlleleFrequency(), getOneAlleleFrequency());
	}
	
	public String getGenotypes() {
		return m_genotypes;
	}
	
	public char getGenotype(int index) {
		return m_genotypes.charAt(index);
	}
	
	public String getAncestry() {
		return m_ancestry;
	}
}
