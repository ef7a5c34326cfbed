package data_types;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A population of SNPs read from genotype files.
 */
public class SnpPopulation extends AbstractSnpPopulation {
	private Map<String, Snp> m_snps = new LinkedHashMap<String, Snp>();
	
	public SnpPopulation(String name, List<Snp> snps) {
		super(name);
		for (Snp snp : snps) {
			m_snps.put(snp.getId(), snp);
		}
	}
	
	@Override
	public Collection<String> getSnpIds() {
		return m_snps.keySet();
	}
	
	@Override
	public AbstractSnp getSnp(String id) {
		return m_snps.get(id);
	}
}
