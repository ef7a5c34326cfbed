package data_types;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A population mixed from two others, ratio of it from the first. It holds the SNPs of the
 * first that the second also holds with an unambiguous alignment.
 */
public class CombinedPopulation extends AbstractSnpPopulation {
	private Map<String, CombinedSnp> m_snps = new LinkedHashMap<String, CombinedSnp>();
	
	public CombinedPopulation(String name, SnpPopulation first, SnpPopulation second, double ratio) {
		super(name);
		for (String id : first.getSnpIds()) {
			AbstractSnp snp1 = first.getSnp(id);
			AbstractSnp snp2 = second.getSnp(id);
			if (snp2 != null && !snp1.isAmbiguousAlignment(snp2)) {
				m_snps.put(id, new CombinedSnp(snp1, snp2, ratio));
			}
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
