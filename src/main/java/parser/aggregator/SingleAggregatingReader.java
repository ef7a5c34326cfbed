/*
 * Builds Snp objects from an SNP file and a genotype file, optionally filtered by a pair of
 * ancestry files read in step with them. Parsing each record is left to PopulationReader.readNext,
 * which receives the current ancestry SNP token and ancestry token along with all scanners. This
 * class advances the ancestry scanners after every call. doReset opens the files and primes the
 * first ancestry tokens, and must run before any read.
 */
package parser.aggregator;

import data_types.AbstractSnp;
import data_types.Snp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Scanner;

import parser.PopulationReader;

public class SingleAggregatingReader extends AbstractAggregatingReader
{
	
	private Scanner m_snp_scanner;
	private Scanner m_geno_scanner;
	private Scanner m_anc_snp_scanner;
	private Scanner m_anc_scanner;
	/**
	 * Ancestry passed on to the record parser and reported by getAncestry.
	 */
	private char m_ancestry;
	private String m_anc_snp = null;
	private String m_anc = null;
	/**
	 * Set once the ancestry files run out; after that readNext yields null even if SNP lines
	 * remain.
	 */
	private boolean m_complete = false;
	private String m_snp_file;
	private String m_geno_file;
	private String m_anc_snp_file;
	private String m_anc_file;
	private int m_min_indiv;
	private int m_max_indiv;

	
	public SingleAggregatingReader(String name, String snp_file, String geno_file, String anc_snp_file, 
			String anc_file, char ancestry)
	{
		super(name);
		System.out.println(snp_file);
		m_snp_file = snp_file;
		m_geno_file = geno_file;
		m_anc_snp_file = anc_snp_file;
		m_anc_file = anc_file;
		m_ancestry = ancestry;
		// Default bounds of 0 and Integer.MAX_VALUE pass every individual on to the parser.
		m_min_indiv = 0;
		m_max_indiv = Integer.MAX_VALUE;
		doReset();
	}
	
	public SingleAggregatingReader(String name, int buffer, String snp_file, String geno_file, String anc_snp_file, 
			String anc_file, char ancestry)
	{
		super(name, buffer);
		System.out.println(snp_file);
		m_snp_file = snp_file;
		m_geno_file = geno_file;
		m_anc_snp_file = anc_snp_file;
		m_anc_file = anc_file;
		m_ancestry = ancestry;
		m_min_indiv = 0;
		m_max_indiv = Integer.MAX_VALUE;
		doReset();
	}
	
	public SingleAggregatingReader(String name, String snp_file, String geno_file, String anc_snp_file, 
			String anc_file, char ancestry, int min_indiv, int max_indiv)
	{
		super(name);
		System.out.println(snp_file);
		m_snp_file = snp_file;
		m_geno_file = geno_file;
		m_anc_snp_file = anc_snp_file;
		m_anc_file = anc_file;
		m_ancestry = ancestry;
		m_min_indiv = min_indiv;
		m_max_indiv = max_indiv;
		doReset();
	}
	
	@Override
	protected AbstractSnp readNext()
	{
		if (!m_complete && m_snp_scanner.hasNext())
		{
			// skip the SNPs that we dont want based on ancestry
			Snp snp = null;
			// Repeats while the parser yields null and SNP lines remain, so skipped records never
			// reach the base class buffer.
			while(snp == null && m_snp_scanner.hasNext())
			{
				snp = PopulationReader.readNext(m_snp_scanner, m_geno_scanner, m_anc_snp, m_anc, m_ancestry, m_anc_scanner, 
						m_anc_snp_scanner, isStore(), m_min_indiv, m_max_indiv);
				// check if we have another SNP
				if(m_anc_scanner != null && m_anc_scanner.hasNext())
				{
					// Drops the rest of the current ancestry-SNP line, then takes the first token
					// of the next line and the next ancestry token, so both files are one record
					// ahead for the next call.
					m_anc_snp_scanner.nextLine();
					m_anc_snp = m_anc_snp_scanner.next();
					m_anc = m_anc_scanner.next();
				}
				else if (m_anc_scanner != null)
				{
					// otherwise we're done
					m_complete = true;
				}
			}
			return snp;
		}
		return null;
	}
	
	@Override
	protected void doReset()
	{
		m_complete = false;
		try
		{
			m_snp_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_snp_file)));
			m_geno_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_geno_file)));
			// Ancestry filtering is on only when both ancestry paths are given; otherwise the
			// ancestry fields stay null and m_complete is never set here.
			if(m_anc_snp_file != null && m_anc_file != null)
			{
				m_anc_snp_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_anc_snp_file)));
				m_anc_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_anc_file)));
			}
			if(m_anc_scanner != null)
			{
				// Primes the first token of each ancestry file so the first parse has values to
				// pass on.
				m_anc_snp = m_anc_snp_scanner.next();
				m_anc = m_anc_scanner.next();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}
	
	@Override
	public char getAncestry()
	{
		return m_ancestry;
	}
	
	@Override
	public boolean isCheckingAncestry()
	{
		// True exactly when the ancestry files were opened in doReset.
		if(m_anc_scanner != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
