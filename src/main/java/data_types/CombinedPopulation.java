package data_types;

/**
 * A population mixed from two others, ratio of it from the first. It holds the SNPs of the
 * first that the second also holds with an unambiguous alignment.
 */
public class CombinedPopulation extends AbstractSnpPopulation {
	public CombinedPopulation(String name, SnpPopulation first, SnpPopulation second, double ratio) {
		super(name);
		for (String id : first.getSnpIds()) {
			AbstractSnp snp1 = first.getSnp(id);
			AbstractSnp snp2 = second.getSnp(id);
			if (snp2 != null && !snp1.isAmbiguousAlignment(snp2)) {
				add(new CombinedSnp(snp1, snp2, ratio));
			}
		}
	}
}
