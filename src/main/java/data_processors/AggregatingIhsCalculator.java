/*
 * Builds a list of Snp records by reading a whitespace-delimited SNP file and a genotype file in
 * step, pairing each SNP line with the next genotype token. The private helpers compute
 * homozygosity over a chosen set of individuals, sum it across the list for carriers of one
 * genotype, and take the log ratio of those sums for genotype '2' against genotype '0'. If either
 * input file cannot be opened, calculate prints the stack trace and returns null.
 */
package data_processors;

import data_types.Snp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class AggregatingIhsCalculator {
	private String geno_file;
	private String snp_file;
	
	private static final int TRAIL = 5000;
	
	/**
	 * Collects the positions of every character equal to allele; for example "0212" with '2' gives
	 * {1, 3}.
	 */
	private Set<Integer> matches(String genos, char allele) {
		Set<Integer> matches = new HashSet<Integer>();
		for (int i = 0; i < genos.length(); i++) {
			if (genos.charAt(i) == allele) {
				matches.add(i);
			}
		}
		return matches;
	}
	
	private Snp produceSnp(String id, int chromosome, int position, char reference, char derived, String genos) {
		int missing_count = 0;
		int zero_count = 0;
		int one_count = 0;
		int two_count = 0;
		return new Snp(zero_count, one_count, two_count, missing_count, chromosome, position, id, reference, derived, genos, null);
	}
	
	/**
	 * Each genotype character is read as a digit, so '0', '1' and '2' add 0, 1 and 2 to one_count,
	 * and p divides by two allele copies per individual. For example, individuals holding '2' and
	 * '1' give one_count 3, p = 0.75, q = 0.25, and a result of 0.5625 + 0.0625 = 0.625.
	 */
	private double calculateHomozygosity(Snp s, Set<Integer> individuals) {
		int one_count = 0;
		String genos = s.getGenotypes();
		for (Integer i : individuals)
			one_count += genos.charAt(i) - '0';
		double p = ((double) one_count) / (2 * individuals.size());
		double q = 1.0 - p;
		return p*p + q*q;
	}
	
	/**
	 * Walks the list from its head in stored order and adds raw homozygosity values with no
	 * distance weighting. Values below 0.05 are skipped while nothing has been summed yet; after
	 * that, the first such value ends the walk.
	 */
	private double calculateIhh(LinkedList<Snp> snps, Snp current, char genotype) {
		Set<Integer> matches = matches(current.getGenotypes(), genotype);
		
		Iterator<Snp> it = snps.iterator();
		double iHH = 0.0;
		while (it.hasNext()) {
			Snp s = it.next();
			double ehh = calculateHomozygosity(s, matches);
			if (ehh < 0.05) {
				if (iHH != 0) break;
			}
			else iHH += ehh;
		}
		
		return iHH;
	}
	
	/**
	 * Divides the '2'-carrier sum by the '0'-carrier sum before taking the log, so a zero '0' sum
	 * yields an infinite double rather than an exception.
	 */
	private double calculateUnnormalizedIhs(LinkedList<Snp> snps, Snp current) {
		double iHSd = calculateIhh(snps, current, '2');
		double iHSr = calculateIhh(snps, current, '0');
		return Math.log(iHSd/iHSr);
	}
	
	public Map<String, Double> calculate() {
		Scanner snp_scanner = null;
		Scanner geno_scanner = null;
		Scanner anc_snp_scanner = null;
		Scanner anc_scanner = null;
		
		try {
			snp_scanner = new Scanner(new BufferedInputStream(new FileInputStream(snp_file)));
			geno_scanner = new Scanner(new BufferedInputStream(new FileInputStream(geno_file)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		LinkedList<Snp> snps = new LinkedList<Snp>();
		ListIterator<Snp> it = snps.listIterator();
		int pos = 0;
		while (snp_scanner.hasNext()) {
			
			String id = snp_scanner.next();
			int chromosome = snp_scanner.nextInt();
			// The genetic-position column is read and discarded so the following nextInt lands on
			// the physical position.
			snp_scanner.next(); // genetic position
			int position = snp_scanner.nextInt();
			char reference = snp_scanner.next().charAt(0);
			char derived = snp_scanner.next().charAt(0);
			// Discards the rest of the SNP line so that any extra columns cannot shift the next
			// record.
			snp_scanner.nextLine();
			
			// The genotype file needs one token per SNP line, in the same order; a shorter file
			// makes next() throw NoSuchElementException.
			String genos = geno_scanner.next();
			
			snps.add(this.produceSnp(id, chromosome, position, reference, derived, genos));
			++pos;
			
		}
		
		return null;
		
	}

}
