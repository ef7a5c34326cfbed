/*
 * Static readers for whitespace-separated result files, each skipping one header line.
 * read(filename) maps the first token of each row to the rest of that row, and read(filename,
 * first, middle) picks an id and a number by column offsets. readSnps keeps SNP records with a
 * value in file order, and readPlink reads a fixed ten-column layout.
 */
package parser;

import data_types.Snp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class SnpDiffReader {
	public static Map<String, String> read(String filename) throws FileNotFoundException {
		Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(filename)));
		scanner.nextLine(); // header
		Map<String, String> results = new HashMap<String, String>();
		while (scanner.hasNext()) {
			String id = scanner.next();
			// The stored string is the remainder of the line after the id, including its leading
			// whitespace.
			results.put(id, scanner.nextLine());
		}
		scanner.close();
		return results;
	}
	
	public static Map<String, Double> read(String filename, int first, int middle) throws FileNotFoundException {
		Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(filename)));
		scanner.nextLine(); // header
		Map<String, Double> results = new HashMap<String, Double>();
		while (scanner.hasNext()) {
			// With first=1 and middle=2, the row "x id a b 0.5" yields id "id" and 0.5. Rows must
			// end at that number, because the next pass starts reading right where this one
			// stopped.
			for (int i=0; i < first; i++) {
				scanner.next();
			}
			String id = scanner.next();
			for (int i=0; i < middle; i++) {
				scanner.next();
			}
			double d = scanner.nextDouble();
			results.put(id, d);
		}
		scanner.close();
		return results;
	}
	
	public static LinkedHashMap<Snp, Double> readSnps(String filename) throws FileNotFoundException {
		Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(filename)));
		scanner.nextLine(); // header
		LinkedHashMap<Snp, Double> results = new LinkedHashMap<Snp, Double>();
		while (scanner.hasNext()) {
			String id = scanner.next();
			int location = scanner.nextInt();
			char reference = scanner.next().charAt(0);
			char derived = scanner.next().charAt(0);
			double d = scanner.nextDouble();
			// Each SNP is built with zero counts and chromosome 0, carrying only location, id and
			// alleles; the LinkedHashMap keeps file order.
			results.put(new Snp(0d, 0d, 0d, 0d, 0, location, id, reference, derived), d);
		}
		scanner.close();
		return results;
	}

	/**
	 * Keys use identity equality, so every row becomes its own map entry even when ids repeat.
	 */
	public static class SnpDetail {
		public int chromosome;
		public String id;
		public int position;
	}
	
	public static LinkedHashMap<SnpDetail, Double> readPlink(String filename) throws FileNotFoundException {
		Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(filename)));
		scanner.nextLine(); // header
		LinkedHashMap<SnpDetail, Double> results = new LinkedHashMap<SnpDetail, Double>();
		while (scanner.hasNext()) {
			int chromosome = scanner.nextInt();
			String id = scanner.next();
			int location = scanner.nextInt();
			// Each row must have exactly ten tokens: chromosome, id and position, five skipped
			// columns, the value in the ninth, and a skipped tenth.
			scanner.next();
			scanner.next();
			scanner.next();
			scanner.next();
			scanner.next();
			double d = scanner.nextDouble();
			scanner.next();
			SnpDetail detail = new SnpDetail();
			detail.chromosome = chromosome;
			detail.id = id;
			detail.position = location;
			results.put(detail, d);
		}
		scanner.close();
		return results;
	}	
}
