/*
 * Reads each neutral beagle file named after the first three arguments and builds a new population
 * of the requested size by sampling its haplotypes with replacement, then writes it out with
 * BeagleWriter. The arguments are the selected snp id, the target frequency and the sample size.
 * Each file's haplotypes are split by whether they carry the minor allele at the selected snp, and
 * each draw picks carrier or non-carrier with the target frequency.
 */
package utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * This class is designed to read in one or more neutral beagle files along with a selected snp.
 * It then re-samples the neutral population for a given number of haplotypes at a given frequency of the selected minor allele.
 * 
 *
 */
public class BeagleResampler {

	public static void main(String[] args) throws IOException {
		Random rand = new Random();
		String selected = args[0];
		double new_frequency = Double.parseDouble(args[1]);
		int size = Integer.parseInt(args[2]);
		
		for (int arg_index = 3; arg_index < args.length; arg_index++) {
			String s= args[arg_index];
			BeaglePopulation population = BeagleReader.readBeagle(s, null);
			List<Map<String, Character>> haplotypes = population.getGenotypes();
			List<String> snps = population.getSnps();
			Character selected_allele = population.getMinorAllele(selected);
			// Carriers and non-carriers hold indices into the haplotype list, so each draw can
			// pick an index and then copy that haplotype's map.
			List<Integer> carriers = new ArrayList<Integer>();
			List<Integer> non_carriers = new ArrayList<Integer>();
			for (int i = 0; i < haplotypes.size(); i++) {
				Map<String,Character> haplotype = haplotypes.get(i);
				if (haplotype.get(selected) == selected_allele) {
					carriers.add(i);
				} else {
					non_carriers.add(i);
				}
			}
			double frequency = new_frequency;
			// A negative target frequency keeps the observed carrier fraction; for example, 30
			// carriers among 100 haplotypes gives 0.3.
			if (frequency < 0) {
				frequency = (double) carriers.size()/(carriers.size() + non_carriers.size());
			}
			
			List<Map<String, Character>> new_haplotypes = new ArrayList<Map<String, Character>>();
			for (int i = 0; i < size; i++) {
				// Whichever group a draw lands on must be non-empty, since rand.nextInt(0) throws.
				if (rand.nextDouble() < frequency) {
					int true_index = carriers.get(rand.nextInt(carriers.size()));
					new_haplotypes.add(new HashMap<String, Character>(haplotypes.get(true_index)));
				} else {
					int true_index = non_carriers.get(rand.nextInt(non_carriers.size()));
					new_haplotypes.add(new HashMap<String, Character>(haplotypes.get(true_index)));
				}
			}
			BeaglePopulation new_population = new BeaglePopulation(new_haplotypes, snps, population.getLocations());
			// The first file writes to the selected id plus ".resampled"; the second writes to the
			// selected id plus ".1.resampled", and so on.
			BeagleWriter.write(new_population, selected + (arg_index == 3 ? "" : "." + (arg_index - 3)) + ".resampled");
		}
		
		
	}

}
