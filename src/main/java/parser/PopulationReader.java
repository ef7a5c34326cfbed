package parser;

import data_types.Snp;
import data_types.SnpPopulation;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Give it a snp file and a genotype file and it will make a population object for you.
 *
 */
public class PopulationReader {
	/**
	 * Reads in population data from files and gives them to you.
	 * snp_file and geno_file must match up.
	 * @param name the name of the population
	 * @param snp_file snps, in [id] [chromosome] [extra stuff?] [location] [one ref] [the other ref] format.
	 * @param geno_file genotypes, by individual and snp, where missing data is by genotype "9".
	 * @return the population within, or null if a file could not be opened.
	 */
	public static SnpPopulation read(String name, String snp_file, String geno_file) {
		return read(name, snp_file, geno_file, null, null, '-');
	}
	
	/**
	 * Reads in population data from files and gives them to you.
	 * snp_file, geno_file, anc_snp_file, and anc_file must match up.
	 * @param name the name of the population
	 * @param snp_file snps, in [id] [chromosome] [extra stuff?] [location] [one ref] [the other ref] format.
	 * @param geno_file genotypes, by individual and snp, where missing data is by genotype "9".
	 * @param anc_snp_file needed to parse anc_file
	 * @param anc_file the ancestry call file
	 * @param ancestry the ancestry that we are looking for
	 * @return the population within, or null if a file could not be opened.
	 */
	public static SnpPopulation read(
			String name, String snp_file, String geno_file,
			String anc_snp_file, String anc_file, char ancestry) {
		System.out.println(snp_file);
		Scanner snp_scanner = null;
		Scanner geno_scanner = null;
		Scanner anc_snp_scanner = null;
		Scanner anc_scanner = null;
		
		try {
			snp_scanner = new Scanner(new BufferedInputStream (new FileInputStream(snp_file)));
			geno_scanner = new Scanner (new BufferedInputStream (new FileInputStream(geno_file)));
			if (anc_snp_file != null && anc_file != null) {
				anc_snp_scanner = new Scanner (new BufferedInputStream (new FileInputStream(anc_snp_file)));
				anc_scanner = new Scanner (new BufferedInputStream (new FileInputStream(anc_file)));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		List<Snp> snps = new ArrayList<Snp> ();
		String anc_snp = null;
		String anc = null;
		if (anc_scanner != null) {
			anc_snp = anc_snp_scanner.next();
			anc = anc_scanner.next();
		}
		while (snp_scanner.hasNext()) {
			Snp snp = readNext(snp_scanner, geno_scanner, anc_snp, anc, ancestry, anc_scanner, anc_snp_scanner);
			if (snp != null) {
				snps.add(snp);
			}
			if (anc_scanner != null && anc_scanner.hasNext()) {
				anc_snp_scanner.nextLine();
				anc_snp = anc_snp_scanner.next();
				anc = anc_scanner.next();
			} else if (anc_scanner != null) {
				System.err.println("ran out of stuff");
				break;
			}
		}
		
		return new SnpPopulation(name, snps);
	}
	
	public static Snp readNext(Scanner snp_scanner, Scanner geno_scanner, String anc_snp, String anc, char ancestry, Scanner anc_scanner, Scanner anc_snp_scanner) {
		return readNext(snp_scanner, geno_scanner, anc_snp, anc, ancestry, anc_scanner, anc_snp_scanner, false, 0, Integer.MAX_VALUE);
	}
	
	public static Snp readNext(Scanner snp_scanner,
			Scanner geno_scanner, String anc_snp, String anc, char ancestry, Scanner anc_scanner, Scanner anc_snp_scanner, boolean store, int min_indiv, int max_indiv) {
		if (!snp_scanner.hasNext()) {
			return null;
		}
		
		String id = snp_scanner.next();
		int chromosome = snp_scanner.nextInt();
		snp_scanner.next();
		int location = snp_scanner.nextInt();
		char reference = snp_scanner.next().charAt(0);
		char derived = snp_scanner.next().charAt(0); 
		snp_scanner.nextLine();
		if (anc_scanner != null && !id.equals(anc_snp)) {
			throw new RuntimeException(id+" does not match "+anc_snp);
		}
		
		
		double missing_count = 0d;
		double zero_count = 0d;
		double one_count = 0d;
		double two_count = 0d;
		String genos = geno_scanner.next();
		
		for (int i=0; i<genos.length(); i++) {
			if (anc_scanner == null || (anc != null && anc.charAt(i) == ancestry)) {
				if (i>=min_indiv && i<=max_indiv) {
					double factor = 1d;
					char geno = genos.charAt(i);
					if (geno == '0') {
						zero_count+=factor;
					}
					else if (geno == '1') {
						one_count+=factor;
					}
					else if (geno == '2') {
						two_count+=factor;
					}
					else if (geno == '9') {
						missing_count+=factor;
					}
				}
				else {
					assert anc_scanner==null;
				}
			}
		}
		
		if (!store) {
			genos = null;
		}
		Snp snp = new Snp(
				zero_count,
				one_count,
				two_count,
				missing_count,
				chromosome,
				location,
				id, reference, derived, genos, anc);
		return snp;
	}
}
