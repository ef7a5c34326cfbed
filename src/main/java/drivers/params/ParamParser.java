/*
 * Builds a name-to-population map from a parameter file of directives, each a type keyword
 * followed by its arguments. STANDARD and ANCESTRY load one population from files through
 * PopulationReader, COMBINED mixes two populations already in the map, and MULTIPLE loads several
 * at once through MultiplePopulationReader. Directives are processed in file order, so a COMBINED
 * entry can only refer to names defined above it, and a repeated name replaces the earlier entry.
 * An unknown keyword, an unknown referenced name or an out-of-range ratio ends the process.
 */
package drivers.params;

import data_types.AbstractSnpPopulation;
import data_types.CombinedPopulation;
import data_types.SnpPopulation;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import parser.MultiplePopulationReader;
import parser.PopulationReader;

public class ParamParser {
	private final static String STANDARD = "STANDARD";
	private final static String COMBINED = "COMBINED";
	private final static String MULTIPLE = "MULTIPLE";
	private final static String ANCESTRY = "ANCESTRY";
	
	public static Map<String, AbstractSnpPopulation> readPopulations(
			String param_file) {
		Map<String, AbstractSnpPopulation> snp_pop = new HashMap<String, AbstractSnpPopulation>();
		Scanner param_scanner = null;
		try {
			param_scanner = new Scanner(new BufferedInputStream (new FileInputStream(param_file)));
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		while (param_scanner.hasNext()) {
			String type = param_scanner.next();
			if (type.equals(STANDARD)) {
				String name = param_scanner.next();
				String snp_file = param_scanner.next();
				String geno_file = param_scanner.next();
				SnpPopulation population = PopulationReader.read(name, snp_file, geno_file);
				snp_pop.put(name, population);
			} else if (type.equals(ANCESTRY)) {
				String name = param_scanner.next();
				String snp_file = param_scanner.next();
				String geno_file = param_scanner.next();
				String anc_snp_file = param_scanner.next();
				String anc_file = param_scanner.next();
				// Only the first character of the ancestry token is kept.
				char ancestry = param_scanner.next().charAt(0);
				SnpPopulation population = PopulationReader.read(name, snp_file, geno_file, anc_snp_file, anc_file, ancestry);
				snp_pop.put(name, population);
			} else if (type.equals(COMBINED)) {
				String name = param_scanner.next();
				String pop1_name = param_scanner.next();
				String pop2_name = param_scanner.next();
				SnpPopulation pop1 = (SnpPopulation) snp_pop.get(pop1_name);
				SnpPopulation pop2 = (SnpPopulation) snp_pop.get(pop2_name);
				if (pop1 == null || pop2 == null) {
					System.err.println("One of " + pop1_name + " " + pop2_name + " was not recognized.");
					System.exit(1);
				}
				// The ratio must lie in [0,1]; for example 0.3 is accepted, while 1.2 aborts.
				double ratio = param_scanner.nextDouble();
				if (ratio < 0 || ratio > 1) {
					System.err.println("Ratio of " + ratio + " is invalid.");
					System.exit(1);
				}
				CombinedPopulation population = new CombinedPopulation(name, pop1, pop2, ratio);
				snp_pop.put(name, population);
			} else if (type.equals(MULTIPLE)) {
				String snp_file = param_scanner.next();
				String ind_file = param_scanner.next();
				String geno_file = param_scanner.next();
				// The rest of the current line lists the populations to keep: "MULTIPLE a.snp
				// a.ind a.geno P1 P2" loads only P1 and P2, while nothing after the three files
				// gives an empty set, which is turned into null below.
				String to_load = param_scanner.nextLine();
				Scanner load_scanner = new Scanner(to_load);
				Set<String> only_load = new HashSet<String> ();
				while (load_scanner.hasNext()) {
					only_load.add(load_scanner.next());
				}
				if (only_load.isEmpty()) {
					only_load = null; // null loads all populations
				}
				List<SnpPopulation> populations = MultiplePopulationReader.read(snp_file, ind_file, geno_file, only_load);
				// Each loaded population is keyed by its own name, so these names can overwrite
				// entries from earlier lines.
				for (SnpPopulation population : populations) {
					snp_pop.put(population.getName(), population);
				}
			} else {
				System.err.println("type " + type + " not understood. Aborting.");
				System.exit(1);
			}
		}
		param_scanner.close();
		return snp_pop;
	}
}
