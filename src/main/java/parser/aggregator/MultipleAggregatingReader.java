/*
 * Turns a whitespace-separated SNP file and a parallel genotype file into Snp objects, one per SNP
 * line, with genotype counts taken only over a chosen set of individuals. doReset opens both
 * scanners and builds that set from the individual file. readNext then consumes one SNP record and
 * one genotype token together, so the two files must list SNPs in the same order. The base class
 * pulls SNPs from readNext in buffered batches.
 */
package parser.aggregator;

import data_types.AbstractSnp;
import data_types.Snp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class MultipleAggregatingReader extends AbstractAggregatingReader
{
	/**
	 * Population name whose individuals are never selected, though each still takes up a column
	 * index.
	 */
	private static final String IGNORE = "Ignore";
	
	private Scanner m_snp_scanner;
	
	private Scanner m_geno_scanner;
	
	/**
	 * Zero-based column indexes, into each genotype token, of the individuals picked by population
	 * and by the min/max bounds.
	 */
	private Set<Integer> m_individuals;
	
	private String m_snp_file;

	private String m_geno_file;

	private String m_ind_file;

	private String m_population;

	private int m_min_individual;

	private int m_max_individual;


	public MultipleAggregatingReader(String name, String snp_file, String geno_file, String ind_file,
			String population)
	{
		// Bounds of -1 and Integer.MAX_VALUE admit every index, so only the population filter
		// applies.
		this(name, snp_file, geno_file, ind_file, population, -1, Integer.MAX_VALUE);
	}
	
	public MultipleAggregatingReader(String name, String snp_file, String geno_file, String ind_file,
			String population, int min_individual, int max_individual)
	{
		super(name);
		System.out.println(snp_file);
		m_snp_file = snp_file;
		m_geno_file = geno_file;
		m_ind_file = ind_file;
		m_population = population;
		m_min_individual = min_individual;
		m_max_individual = max_individual;
		// Opens the files here because the base constructor runs before these fields are set; the
		// base class only reads its first batch on first access, which comes after this.
		doReset();
	}

	@Override
	protected AbstractSnp readNext()
	{
		if(!m_snp_scanner.hasNext())
		{
			return null;
		}
		Snp snp = null;

		String id = m_snp_scanner.next();
		System.err.println(id);
		// Each SNP line is read as id, chromosome, a skipped token, position, reference allele and
		// derived allele; only the first character of each allele token is kept.
		int chromosome = m_snp_scanner.nextInt();
		@SuppressWarnings("unused") // skip centimorgans
		String centimorgans = m_snp_scanner.next();
		int position = m_snp_scanner.nextInt();
		char reference = m_snp_scanner.next().charAt(0);
		char derived = m_snp_scanner.next().charAt(0);
		m_snp_scanner.nextLine(); // skip rest of line
		// One genotype token per SNP, with one character per individual in the individual file's
		// order.
		String genos = m_geno_scanner.next();
					
		// count each genotype among the selected individuals
		int missing_count = 0;
		int zero_count = 0;
		int one_count = 0;
		int two_count = 0;

		// optionally keep the genotype string of the selected individuals
		StringBuffer buf = null;
		if(isStore())
		{
			buf =new StringBuffer(m_individuals.size());
		}
		
		// Characters other than 0, 1, 2 and 9 are counted nowhere but are still kept in the stored
		// string, which follows the set's iteration order.
		for (Integer individual : m_individuals)
		{
			
			char geno = genos.charAt(individual.intValue());
			if(geno == '0')
			{
				zero_count++;
			}
			else if(geno == '1')
			{
				one_count++;
			}
			else if(geno == '2')
			{
				two_count++;
			}
			else if(geno == '9')
			{
				missing_count++;
			}
			// store the individual
			if(buf!=null)
			{
				buf.append(geno);
			}

		}
		
		// create the snp
		String geno_str = null;
		if(buf != null)
		{
			geno_str = buf.toString();
		}
		// For example, selected characters 0, 2, 9, 2 give a zero count of 1, a one count of 0, a
		// two count of 2 and a missing count of 1.
		snp = new Snp(zero_count, one_count, two_count, missing_count,
				chromosome, position, id, reference, derived, geno_str, null);
		return snp;
	}

	@Override
	protected void doReset()
	{
		Scanner ind_scanner = null;
		try
		{
			m_snp_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_snp_file)));
			m_geno_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_geno_file)));
			ind_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_ind_file)));
			m_individuals = new HashSet<Integer>();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// a leading '-' selects everyone except the named population
		boolean others = false;
		String true_pop = m_population;
		// For example, "-X" selects every individual whose population is not X, while "X" selects
		// only those in X; the XOR test below covers both cases.
		if(m_population.startsWith("-"))
		{
			others = true;
			true_pop = m_population.substring(1); 
		}
		// Starts at -1 so the first record gets index 0; it advances for every record, ignored
		// ones included, so it stays aligned with the genotype columns.
		int i = -1;
		// read the indexes of the individuals in the selected population
		while (ind_scanner.hasNext())
		{
			// Each individual record is three tokens, and only the third, the population, is used.
			ind_scanner.next();
			ind_scanner.next();
			String population_name = ind_scanner.next();
			i++;

			if(population_name.equals(IGNORE))
			{
				continue;
			}
			boolean equal = true_pop.equals(population_name);  
			if(equal ^ others)
			{
				// check for max/min individuals
				if(i < m_min_individual || i > m_max_individual)
				{
					// Both bounds are inclusive.
					continue;
				}
				m_individuals.add(i);
			}
		}
		ind_scanner.close();
	}
	
}
