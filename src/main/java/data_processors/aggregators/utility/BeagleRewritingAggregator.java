/*
 * Streams SNPs from a population reader and, for each SNP in an ordered selection list, gathers
 * the genotypes of nearby streamed SNPs into per-marker lines written to a file named after that
 * selected SNP. produce hands its lines and snps queues to write, which empties both; the queues
 * grow one entry per kept SNP, so each streamed SNP lands in at most one file. When the population
 * checks ancestry, only individuals of its ancestry are written.
 */
package data_processors.aggregators.utility;

import data_types.AbstractSnp;
import data_types.Snp;
import data_types.SnpLocation;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.QueueReader;

public class BeagleRewritingAggregator {
	private AbstractAggregatingReader m_population;
	private QueueReader m_reader;
	
	private Set<String> m_ignore;
	
	private LinkedList<? extends AbstractSnp> m_snps;
	
	private static final int SURROUNDING = 1000000;
	private static final int MAX = 10;
	
	public BeagleRewritingAggregator(AbstractAggregatingReader population, Set<String> ignore, List<? extends AbstractSnp> snps) {
		m_population = population;
		m_reader = new QueueReader(m_population);
		m_ignore = ignore;
		
		m_snps = new LinkedList<AbstractSnp>(snps);
	} 
    
	public void produce() {
		LinkedList<LinkedList<Character>> lines = new LinkedList<LinkedList<Character>>();
		LinkedList<Snp> snps = new LinkedList<Snp>();
		
		List<Integer> individuals = null;
		Set<Integer> common_ancestry_individuals = new HashSet<Integer>();
		
		int count = 0;
		
		while (!m_snps.isEmpty() && m_reader.hasNext()) {
			Snp snp1 = (Snp) m_reader.next();
			
			if ((m_ignore != null) && (m_ignore.contains(snp1.getId()))) {
				continue;
			}
			
			SnpLocation current_location = snp1.getLocation();
			
			// Selected SNPs whose window the stream has moved past are flushed in order.
			// individuals is reset so that the next window chooses its individuals afresh, and the
			// scan stops once MAX files have been written.
			while (!m_snps.isEmpty() && !m_snps.getFirst().getLocation().isWithinForwardWindow(current_location, SURROUNDING)) {
				write(m_snps.removeFirst(), lines, snps, individuals, common_ancestry_individuals);
				
				count += 1;
				
				individuals = null;
				
				if (count == MAX) {
					return;
				}
			}
			
			// A streamed SNP that fails the window test against the next selected SNP is skipped
			// without being stored.
			if (m_snps.isEmpty() || !current_location.isWithinForwardWindow(m_snps.getFirst().getLocation(), SURROUNDING)) {
				continue;
			}
			
			// Individuals are chosen from the ancestry string of the first kept SNP in a window.
			// Without ancestry checking the list stays empty and every genotype column is used.
			if (individuals == null) {
				char anc = m_population.getAncestry();
				
				individuals = new ArrayList<Integer>();
				common_ancestry_individuals.clear();
				
				if (m_population.isCheckingAncestry()) {
					for (int i = 0; i < snp1.getAncestry().length(); i++) {
						if (snp1.getAncestry().charAt(i) == anc) {
							individuals.add(i);
							common_ancestry_individuals.add(i);
						}
					}
				}
			}

			LinkedList<Character> line_buffer = new LinkedList<Character>();
			snps.add(snp1);

			int size = (m_population.isCheckingAncestry()) ? individuals.size() : snp1.getGenotypes().length();
			
			for (int i = 0; i < size; i++) {
				int index = (m_population.isCheckingAncestry()) ? individuals.get(i) : i;
				
				// An individual whose ancestry differs at a later SNP is dropped from the common
				// set, which write then uses to filter every line of the window.
				if (m_population.isCheckingAncestry() && (snp1.getAncestry().charAt(index) != m_population.getAncestry())) {
					common_ancestry_individuals.remove(index);
				}
				
				// Each genotype becomes two allele characters: '2' gives derived twice, '1' gives
				// derived then reference, '0' gives reference twice, and anything else gives two
				// '9's.
				if (snp1.getGenotype(index) == '2') {
					line_buffer.add(snp1.getDerived());
					line_buffer.add(snp1.getDerived());
				} else if (snp1.getGenotype(index) == '1') {
					line_buffer.add(snp1.getDerived());
					line_buffer.add(snp1.getReference());
				} else if (snp1.getGenotype(index) == '0') {
					line_buffer.add(snp1.getReference());
					line_buffer.add(snp1.getReference());
				} else {
					assert(snp1.getGenotype(index) == '9');
					
					line_buffer.add('9');
					line_buffer.add('9');
				}
			}

			lines.add(line_buffer);
		}
		
		// The selected SNP still pending when the stream ends gets a file of whatever lines were
		// gathered; later selected SNPs get no file.
		if (!m_snps.isEmpty()) {
			write(m_snps.getFirst(), lines, snps, individuals, common_ancestry_individuals);
		}
	}
	
	/**
	 * Writes the lines read for the window of a selected SNP to {@code <id>.beagle}.
	 */
	private void write(AbstractSnp current, LinkedList<LinkedList<Character>> lines, LinkedList<Snp> snps, List<Integer> individuals, Set<Integer> common_ancestry_individuals) {
		System.out.println(common_ancestry_individuals.size());
		
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(current.getId() + ".beagle"));
			
			while (!lines.isEmpty()) {
				LinkedList<Character> line = lines.removeFirst();
				Snp snp = snps.removeFirst();
				
				writer.write("M\t");
				writer.write(snp.getId());
				writer.write("\t");
				
				int i = 0;
				while (!line.isEmpty()) {
					char c1 = line.removeFirst();
					char c2 = line.removeFirst();
					
					// i walks individuals in step with the character pairs, so a pair is skipped
					// when its individual left the common set. Both characters are removed from
					// the line before this check.
					if (m_population.isCheckingAncestry() && !common_ancestry_individuals.contains(individuals.get(i++))) {
						continue;
					}
					
					writer.write(c1);
					writer.write('\t');
					writer.write(c2);
					writer.write('\t');
				}
				
				writer.write('\n');	
			}
			
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
