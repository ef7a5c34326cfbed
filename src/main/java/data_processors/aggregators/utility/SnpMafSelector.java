/*
 * Picks up to m_max SNPs from a population stream. A SNP is kept only if its minor allele
 * frequency lies within the inclusive thresholds, it is not in the ignore set, and it lies outside
 * m_inter_distance of the last picked SNP.
 */
package data_processors.aggregators.utility;

import data_types.Snp;
import data_types.SnpLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.QueueReader;

public class SnpMafSelector {
	private AbstractAggregatingReader m_population;
	private QueueReader m_reader;
	
	private Set<String> m_ignore;
	
	private double m_min_threshold;
	private double m_max_threshold;
	
	private int m_inter_distance;
	private int m_max;
	
	public SnpMafSelector(AbstractAggregatingReader population, Set<String> snps, double minThreshold, double maxThreshold, int interDistance, int max) {
		m_population = population;
		m_ignore = snps;
		m_reader = new QueueReader(m_population);
		
		m_min_threshold = minThreshold;
		m_max_threshold = maxThreshold;
		
		m_inter_distance = interDistance;
		m_max = max;
	}
	
	public List<Snp> produce() {
		List<Snp> results = new ArrayList<Snp>();
		SnpLocation prev_location = null;
		
		while (m_reader.hasNext()) {
			Snp snp1 = (Snp) m_reader.next();

			SnpLocation current_location = snp1.getLocation();
			
			// If the stream's location falls behind the last pick, the spacing check is dropped,
			// so the next qualifying SNP is accepted.
			if ((prev_location != null) && prev_location.isAfter(current_location)) {
				prev_location = null;
			}
		
			if (((m_ignore != null) && (m_ignore.contains(snp1.getId()))) ||
				((prev_location != null) && prev_location.isWithinForwardWindow(current_location, m_inter_distance)) || 
				(snp1.getMinorAlleleFrequency() < m_min_threshold) || 
				(snp1.getMinorAlleleFrequency() > m_max_threshold)) {
				continue;
			}
			
			// Only accepted SNPs move prev_location, so spacing is measured from the last pick
			// rather than from the last SNP read.
			prev_location = current_location;
			results.add(snp1);
			
			// With m_max at zero or below this never matches, and the whole stream is scanned.
			if (results.size() == m_max) {
				break;
			}
		}
		
		return results;
	}
	
}
