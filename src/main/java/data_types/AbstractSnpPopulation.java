package data_types;

import java.util.Collection;

/**
 * A named population whose SNPs are looked up by id.
 */
public abstract class AbstractSnpPopulation {
	private String m_name;
	
	protected AbstractSnpPopulation(String name) {
		m_name = name;
	}
	
	public String getName() {
		return m_name;
	}
	
	/**
	 * @return the ids of the SNPs, in file order; getSnp answers each of them
	 */
	public abstract Collection<String> getSnpIds();
	
	/**
	 * @return the SNP with the given id, or null if there is none
	 */
	public abstract AbstractSnp getSnp(String id);
}
