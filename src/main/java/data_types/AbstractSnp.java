package data_types;

/**
 * One SNP as seen in one population. The "zero" allele is the reference allele and
 * the "one" allele the derived allele.
 */
public abstract class AbstractSnp {
	private String m_id;
	private SnpLocation m_location;
	private char m_reference;
	private char m_derived;
	
	protected AbstractSnp(String id, SnpLocation location, char reference, char derived) {
		m_id = id;
		m_location = location;
		m_reference = reference;
		m_derived = derived;
	}
	
	/**
	 * @return the number of allele copies observed
	 */
	public abstract double getAlleleCount();
	
	/**
	 * @return the frequency of the reference allele
	 */
	public abstract double getZeroAlleleFrequency();
	
	public String getId() {
		return m_id;
	}
	
	public SnpLocation getLocation() {
		return m_location;
	}
	
	public char getReference() {
		return m_reference;
	}
	
	public char getDerived() {
		return m_derived;
	}
	
	public double getOneAlleleFrequency() {
		return 1 - getZeroAlleleFrequency();
	}
	
	public double getGenotypeCount() {
		return getAlleleCount() / 2;
	}
	
	/**
	 * Gives this SNP's frequency of wrt's derived allele, matching the alleles directly or,
	 * failing that, on the other strand.
	 * @param wrt the SNP whose derived allele is counted
	 * @return the frequency, or NaN if the alleles can't be matched
	 */
	public double getOneAlleleFrequency(AbstractSnp wrt) {
		char derived = wrt.m_derived;
		if (!hasAlleles(wrt.m_reference, derived)) {
			derived = complement(derived);
		}
		if (m_derived == derived) {
			return getOneAlleleFrequency();
		}
		if (m_reference == derived) {
			return getZeroAlleleFrequency();
		}
		return Double.NaN;
	}
	
	/**
	 * @return true if both SNPs carry the same pair of alleles, directly or on the other strand, in either order.
	 */
	public boolean isValidAlignment(AbstractSnp other) {
		return hasAlleles(other.m_reference, other.m_derived) ||
				hasAlleles(complement(other.m_reference), complement(other.m_derived));
	}
	
	/**
	 * @return true if the pair can't be aligned safely: not a valid alignment, or either SNP's
	 * alleles are complements of each other, so that a swap can't be told from a strand flip.
	 */
	public boolean isAmbiguousAlignment(AbstractSnp other) {
		return !isValidAlignment(other) || isStrandAmbiguous() || other.isStrandAmbiguous();
	}
	
	public String toFullString() {
		return m_id + "\t" + m_location + "\t" + m_reference + "\t" + m_derived + "\t" + getAlleleCount() +
				"\t" + getZeroAlleleFrequency() + "\t" + getOneAlleleFrequency();
	}
	
	private boolean hasAlleles(char first, char second) {
		return (m_reference == first && m_derived == second) || (m_reference == second && m_derived == first);
	}
	
	private boolean isStrandAmbiguous() {
		return complement(m_reference) == m_derived;
	}
	
	private static char complement(char allele) {
		switch (allele) {
		case 'A': return 'T';
		case 'T': return 'A';
		case 'C': return 'G';
		case 'G': return 'C';
		default: return allele;
		}
	}
}
