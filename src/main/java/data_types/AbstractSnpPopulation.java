package data_types;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named population whose SNPs are looked up by id.
 */
public abstract class AbstractSnpPopulation {
	private String m_name;
	private Map<String, AbstractSnp> m_snps = new LinkedHashMap<String, AbstractSnp>();
	
	protected AbstractSnpPopulation(String name) {
		m_name = name;
	}
	
	protected void add(AbstractSnp snp) {
		m_snps.put(snp.getId(), snp);
	}
	
	public String getName() {
		return m_name;
	}
	
	/**
	 * @return the ids of the SNPs, in file order; getSnp answers each of them
	 */
	public Collection<String> getSnpIds() {
		return m_snps.keySet();
	}
	
	/**
	 * @return the SNP with the given id, or null if there is none
	 */
	public AbstractSnp getSnp(String id) {
		return m_snps.get(id);
	}
}
