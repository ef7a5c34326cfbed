package utility;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class BeagleReader {

	/**
	 * Cutoff of 500,000,000. The first snp past it is still stored, then reading stops.
	 */
	private static final int MAX_LOCATION = 500 * 1000 * 1000;
	
	/**
	 * Reads out the locations of each snp in the given snp file
	 * @param snp_file
	 * @return
	 * @throws FileNotFoundException
	 */
	public static Map<String,Integer> readLocations(String snp_file) throws FileNotFoundException {
		Scanner snp_scanner = new Scanner(new BufferedInputStream(new FileInputStream(snp_file)));
		Map<String,Integer> locations = new HashMap<String,Integer>();
		while (snp_scanner.hasNext()) {
			// A snp line holds id, two skipped columns, then position.
			String id = snp_scanner.next();
			snp_scanner.next();
			snp_scanner.next();
			int location = snp_scanner.nextInt();
			snp_scanner.nextLine();
			locations.put(id, location);
			if (location > MAX_LOCATION) {
				// stop reading once past the maximum location
				break;
			}
		}
		snp_scanner.close();
		return locations;
	}
	
	/**
	 * Reads the genotype of one or more people from a beagle file
	 * @param filename
	 * @param snp_locations 
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static BeaglePopulation readBeagle(String filename, Map<String,Integer> snp_locations) throws FileNotFoundException {
		List<Map<String,Character>> haplotypes = new ArrayList<Map<String,Character>>();
		List<String> snps = new ArrayList<String>();
		List<Integer> locations = new ArrayList<Integer>();
		Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(filename)));
		while (scanner.hasNext()) {
			// skip lines not starting with M; M indicates that this line is a genotype
			String first = scanner.next();
			// Lines whose first token does not start with "M", such as headers, are skipped whole.
			if (!first.startsWith("M")) {
				scanner.nextLine();
				continue;
			}
			// read in the snp ID
			String id = scanner.next();
			
			// read in the line of genotypes and break it into chars
			String genos = scanner.nextLine();
			snps.add(id);
			if (snp_locations != null) {
				// Locations stays empty when no map is given. Of the methods here, only the ihh
				// calculation reads it.
				locations.add(snp_locations.get(id));
			}
			Scanner geno_scanner = new Scanner(genos);
			// process each genotype, placing it into the corresponding haplotype
			int i = 0;
			while (geno_scanner.hasNext()) {
				// Only the first character of each token is kept.
				char geno = geno_scanner.next().charAt(0);
				// this map represents the haplotype of the corresponding person
				Map<String,Character> haplotype = null;
				// Column i is haplotype i. The first marker line creates the maps and later lines
				// fill them by position.
				if (i == haplotypes.size()) {
					haplotype = new HashMap<String,Character>();
					haplotypes.add(haplotype);
				} else {
					haplotype = haplotypes.get(i);
				}
				haplotype.put(id, geno);
				i++;
			}
		}
		scanner.close();
		BeaglePopulation population = new BeaglePopulation(haplotypes, snps, locations);
		return population;
	}
	
}
