package utility;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class BeagleMedianFinder {

	/**
	 * Prints the middle SNP, in file order, among those SNPs whose minor allele
	 * frequency lies strictly between the given minimum and maximum frequency.
	 * Arguments:
	 * Minimum Frequency
	 * Maximum Frequency
	 * Neutral Beagle file
	 * @param args
	 * @throws FileNotFoundException 
	 */
	public static void main(String[] args) throws FileNotFoundException {
		int arg_index = 0;
		double low_freq = Double.parseDouble(args[arg_index]);
		arg_index++;
		double high_freq = Double.parseDouble(args[arg_index]);
		arg_index++;
		String file_name = args[arg_index];
		
		BeaglePopulation population = BeagleReader.readBeagle(file_name, null);
		
		List<String> satisfying_snps = new ArrayList<String>();
		for (String snp_id:population.getSnps()) {
			double maf = population.getMaf(snp_id);
			if (maf > low_freq && maf < high_freq) {
				satisfying_snps.add(snp_id);
			}
		}
		
		if (!satisfying_snps.isEmpty()) {
			System.out.println(satisfying_snps.get(satisfying_snps.size()/2));
		}
	}

}
