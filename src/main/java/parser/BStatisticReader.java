/*
 * Assigns each SNP in a list a value from a file of chromosome, value and position-step triples,
 * where positions are cumulative offsets that restart at zero on each new chromosome. Both methods
 * walk the file and the SNP list together in one pass, so the list must be ordered by location in
 * the same order as the file. getBStatistics returns the value per SNP id, while getBins groups
 * ids by that value divided by a bin size.
 */
package parser;

import data_types.AbstractSnp;
import data_types.SnpLocation;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class BStatisticReader {
	private String m_file_name;
	
	public BStatisticReader(String filename) {
		m_file_name = filename;
	}
	
	public Map<String,Integer> getBStatistics(List<AbstractSnp> snps) {
		try {
			Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_file_name)));
			Map<String,Integer> statistics = new HashMap<String,Integer>();
			int current_position = 0;
			int current_chromosome = 0;
			int index = 0;
			// An empty list makes this get throw.
			AbstractSnp current_snp = snps.get(index);
			while (scanner.hasNext()) {
				int chromosome = scanner.nextInt();
				int b_stat = scanner.nextInt();
				int position_advance = scanner.nextInt();
				// Positions are rebuilt from increments: records (1, 5, 100) then (1, 7, 50) place
				// values at chromosome 1 positions 100 and 150, and a following record for
				// chromosome 2 starts again from 0.
				if (current_chromosome != chromosome) {
					current_chromosome = chromosome;
					current_position = 0;
				}
				current_position += position_advance;
				SnpLocation location = new SnpLocation(current_chromosome, current_position);
				// While the current SNP lies before this record on the same chromosome, as judged
				// by isSameChromosomeBefore, it takes this record's value and the walk moves to
				// the next SNP.
				while (current_snp.getLocation().isSameChromosomeBefore(location)) {
					statistics.put(current_snp.getId(), b_stat);
					index++;
					if (index == snps.size()) {
						break;
					}
					current_snp = snps.get(index);
					
				}
				// Reading stops once every SNP is assigned, since the break above only leaves the
				// inner loop.
				if (index == snps.size()) {
					break;
				}
			}
			scanner.close();
			return statistics;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	public SortedMap<Integer, Set<String>> getBins(List<AbstractSnp> snps, int bin_size) {
		try {
			Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_file_name)));
			SortedMap<Integer, Set<String>> bins = new TreeMap<Integer, Set<String>>();
			int current_position = 0;
			int current_chromosome = 0;
			int index = 0;
			AbstractSnp current_snp = snps.get(index);
			while (scanner.hasNext()) {
				int chromosome = scanner.nextInt();
				int b_stat = scanner.nextInt();
				// Integer division truncates, so value 537 with bin_size 100 goes to bin 5; a
				// bin_size of zero throws.
				int bin = b_stat / bin_size;
				int position_advance = scanner.nextInt();
				if (current_chromosome != chromosome) {
					current_chromosome = chromosome;
					current_position = 0;
				}
				current_position += position_advance;
				SnpLocation location = new SnpLocation(current_chromosome, current_position);
				while (current_snp.getLocation().isSameChromosomeBefore(location)) {
					Set<String> ids = bins.get(bin);
					if (ids == null) {
						ids = new HashSet<String>();
						bins.put(bin, ids);
					}
					ids.add(current_snp.getId());
					index++;
					if (index == snps.size()) {
						break;
					}
					current_snp = snps.get(index);
				}
				if (index == snps.size()) {
					break;
				}
			}
			scanner.close();
			return bins;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
