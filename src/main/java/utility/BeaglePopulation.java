package utility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds haplotypes as maps of snp id to allele. The snps and locations lists run parallel, in file
 * order.
 */
public class BeaglePopulation {
	
	private static final double THRESHOLD = .05;
	
	private List<Map<String, Character>> m_genotypes;
	private List<String> m_snps;
	private List<Integer> m_locations;
	
	/**
	 * Creates a new population with the given genotypes and SNP information
	 * @param genotypes
	 * @param snps
	 * @param locations
	 */
	public BeaglePopulation (List<Map<String, Character>> genotypes, List<String> snps, List<Integer> locations) {
		m_genotypes = genotypes;
		m_snps = snps;
		m_locations = locations;
	}
	
	/**
	 * This method gets the counts of each non-missing allele at the given snp
	 * @param snp
	 * @return
	 */
	public Map<Character,Integer> getAlleleCounts (String snp) {
		Map<Character,Integer> allele_counts = new HashMap<Character,Integer>();
		for (Map<String, Character> haplotype:m_genotypes) {
			Character c = haplotype.get(snp);
			// '9' marks a missing allele and is left out of the counts.
			if (c == '9') {
				continue;
			}
			Integer i = allele_counts.get(c);
			if (i == null) {
				i = 0;
			}
			i++;
			allele_counts.put(c, i);
		}
		return allele_counts;
	}
	
    /**
     * This method gets the minor allele at the given snp, or null if
     * no allele was observed.
     * @param snp
     * @return
     */
    public Character getMinorAllele(String snp) {
        Map<Character,Integer> allele_counts = getAlleleCounts(snp);
        Character minor_allele = null;
        int least = Integer.MAX_VALUE;
        for (Character c:allele_counts.keySet()) {
            // Strict < means that on a tie the allele met first in map order is kept.
            if (allele_counts.get(c) < least) {
                minor_allele = c;
                least = allele_counts.get(c);
            }
        }
        return minor_allele;
    }
    
    /**
     * Gets the minor allele frequency of the given snp
     * @param snp
     * @return
     */
	public double getMaf (String snp) {
		Map<Character,Integer> allele_counts = getAlleleCounts(snp);
		int least = Integer.MAX_VALUE;
		int total = 0;
		for (Character c:allele_counts.keySet()) {
			total += allele_counts.get(c);
			if (allele_counts.get(c) < least) {
                least = allele_counts.get(c);
            }
		}
		// Counts A=3 and G=7 give 3/10 = 0.3.
		return (double)least/(double)total;
	}
	
    
	public double calculateUnstandardaizedIhs(String snp) {
		int start_index = m_snps.indexOf(snp);
		Map<Character,Integer> allele_counts = getAlleleCounts(snp);
		// With fewer than two alleles observed there is no ratio to take, so the result is 0.
		if (allele_counts.size() < 2) {
			return 0;
		}
		assert allele_counts.size() == 2;
		Iterator<Character> iter = allele_counts.keySet().iterator();
		Character c1 = iter.next();
		Character c2 = iter.next();
		double d1 = calculateIhh(start_index, c1);
		double d2 = calculateIhh(start_index, c2);
		double result = Math.log(d1) - Math.log(d2);
		// The sign is set so that a positive value means the minor allele has the larger ihh.
		if (c1 == getMinorAllele(snp)) {
			return result;
		} else {
			return -1*result;
		}
	}
	
	/**
	 * This method counts the integrated haplotype homozygosity of the population 
	 * around the given snp, counting until an ehh below 0.05 is encountered
	 * @return
	 */
	public double calculateIhh (int snp_index, char allele) {
		
		List<Set<Integer>> carrier_haplotypes = new LinkedList<Set<Integer>>();
		Set<Integer> starting = new HashSet<Integer>();
		for (int i = 0; i < m_genotypes.size(); i++) {
			if (m_genotypes.get(i).get(m_snps.get(snp_index)) == allele) {
				starting.add(i);
			}
		}
		carrier_haplotypes.add(starting);
		double total = 0;
		// go forward
		List<Set<Integer>> partitions = carrier_haplotypes;
		// Each step splits the carrier groups by the allele at the next snp. It adds ehh times the
		// distance to the previous snp, and stops after the first step below 0.05, which is still
		// added.
		for (int i = snp_index + 1; i < m_snps.size(); i++) {
			partitions = getNewPartitions(i, partitions);
			double ehh = calculateEhh(partitions);
			total += (ehh)*(m_locations.get(i) - m_locations.get(i-1));
			if (ehh < THRESHOLD) {
				break;
			}
		}
		
		// go backward
		partitions = carrier_haplotypes;
		for (int i = snp_index - 1; i >= 0; i--) {
			partitions = getNewPartitions(i, partitions);
			double ehh = calculateEhh(partitions);
			total += ehh*Math.abs(m_locations.get(i)-m_locations.get(i+1));
			if (ehh < THRESHOLD) {
				break;
			}
		}
		return total;
	}
	
	/**
	 * This method subdivides the given partitions by the given snp index.
	 * @param snp_index
	 * @param previous
	 * @return
	 */
	private List<Set<Integer>> getNewPartitions(int snp_index, List<Set<Integer>> previous) {
		List<Set<Integer>> new_partitions = new LinkedList<Set<Integer>>();
		String snp_id = m_snps.get(snp_index);
		// go through the sets
		for (Set<Integer> partition:previous) {
			Map<Character, Set<Integer>> sub_partitions = new HashMap<Character, Set<Integer>>();
			// these are the actual haplotype ids that have the alleles we are looking at.
			// sort them into separate groups
			for (Integer i:partition) {
				Character allele = m_genotypes.get(i).get(snp_id);
				Set<Integer> common_holders = sub_partitions.get(allele);
				if (common_holders == null) {
					common_holders = new HashSet<Integer>();
					sub_partitions.put(allele, common_holders);
				}
				common_holders.add(i);
			}
			new_partitions.addAll(sub_partitions.values());
		}
		return new_partitions;
	}
	
	/**
	 * This method calculates the EHH value of the set of haplotypes forming
	 * the given subsets.
	 * @param partitions
	 * @return
	 */
	private static double calculateEhh(List<Set<Integer>> partitions) {
		int total = 0;
		int individual = 0;
		for (Set<Integer> partition:partitions) {
			// Ehh is the number of pairs identical at every snp passed so far over all carrier
			// pairs. Groups of sizes 3 and 1 give 3/6 = 0.5.
			individual += (partition.size() - 1)*partition.size()/2;
			total += partition.size();
		}
		total = (total - 1)*total/2;
		return (double)individual/total;
	}

	public List<Map<String, Character>> getGenotypes() {
		return m_genotypes;
	}

	public List<String> getSnps() {
		return m_snps;
	}

	public List<Integer> getLocations() {
		return m_locations;
	}
}
