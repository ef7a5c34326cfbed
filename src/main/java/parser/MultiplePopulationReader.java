package parser;

import data_types.Snp;
import data_types.SnpPopulation;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Give it a snp file, an individual file and a genotype file and it will make population objects for you.
 *
 */
public class MultiplePopulationReader {
	
	private static final String IGNORE = "Ignore";
	
	/**
	 * Reads in population data from files and gives them to you.
	 * snp_file and ind_file must match up, but geno_file may have individuals that are not represented in ind_file.
	 * @param snp_file snps, in [id] [chromosome] [extra stuff?] [location] [one ref] [the other ref] format.
	 * @param ind_file individual IDs, in [pop ID?] [ind ID?] [population ID] order.
	 * @param geno_file genotypes, by individual and snp, where missing data is by genotype "9".
	 * @param only_load A set of populations that you only want to load, or null for all
	 * @return the populations within, or null if a file could not be opened.
	 */
	public static List<SnpPopulation> read(
			String snp_file, String ind_file, String geno_file, Set<String> only_load) {
		System.out.println(snp_file);
		Scanner snp_scanner = null;
		Scanner geno_scanner = null;
		Scanner ind_scanner = null;
		
		try {
			snp_scanner = new Scanner(new BufferedInputStream (new FileInputStream(snp_file)));
			geno_scanner = new Scanner (new BufferedInputStream (new FileInputStream(geno_file)));
			ind_scanner = new Scanner (new BufferedInputStream (new FileInputStream(ind_file)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		Map<String,List<Snp>> population_snps = new HashMap<String,List<Snp>>();
		Map<String,Set<Integer>> population_to_indiv = new HashMap<String,Set<Integer>>();
		int i = -1;
		while(ind_scanner.hasNext()) {
			ind_scanner.next();
			ind_scanner.next();
			String population_name = ind_scanner.next();
			i++;
			
			if (population_name.equals(IGNORE) ||
					(only_load != null && !only_load.contains(population_name))) {
				continue;
			}
			if (population_snps.get(population_name) == null) {
				population_snps.put(population_name, new ArrayList<Snp>());
				population_to_indiv.put(population_name, new HashSet<Integer>());
			}
			population_to_indiv.get(population_name).add(i);
		}
		
		while (snp_scanner.hasNext()) {
			String id = snp_scanner.next();
			int chromosome = snp_scanner.nextInt();
			snp_scanner.next();
			int position = snp_scanner.nextInt();
			char reference = snp_scanner.next().charAt(0);
			char derived = snp_scanner.next().charAt(0);
			snp_scanner.nextLine();
			String genos = geno_scanner.next();
			for (String population : population_to_indiv.keySet()) {
				Set<Integer> individuals = population_to_indiv.get(population);
				int missing_count = 0;
				int zero_count = 0;
				int one_count = 0;
				int two_count = 0;
				for (Integer individual : individuals) {
					char geno = genos.charAt(individual);
					if (geno == '0') {
						zero_count++;
					}
					else if (geno == '1') {
						one_count++;
					}
					else if (geno == '2') {
						two_count++;
					}
					else if (geno == '9') {
						missing_count++;
					}
				}
				Snp snp = new Snp(
						zero_count,
						one_count,
						two_count,
						missing_count,
						chromosome,
						position,
						id, reference, derived);
				
				// skip snps with more than half of the data missing
				if (snp.getMissingDataPercentage() > .5) {
					continue;
				}
				
				population_snps.get(population).add(snp);
			}
		}
		List<SnpPopulation> populations = new ArrayList<SnpPopulation> ();
		
		for (String name : population_snps.keySet()) {
			List<Snp> snps = population_snps.get(name);
			populations.add(new SnpPopulation(name, snps));
		}
		return populations;
	}
}
