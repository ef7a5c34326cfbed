package data_types;

import java.util.List;

/**
 * A population of SNPs read from genotype files.
 */
public class SnpPopulation extends AbstractSnpPopulation {
	public SnpPopulation(String name, List<Snp> snps) {
		super(name);
		for (Snp snp : snps) {
			add(snp);
		}
	}
}
