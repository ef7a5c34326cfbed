/*
 * Parses a whitespace-separated summary file into SummarySnp records, one per call; the
 * constructor opens the file through doReset, and each later reset reopens it from the start.
 */
package parser.aggregator;

import data_types.AbstractSnp;
import data_types.SummarySnp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class SummaryAggregatingReader extends AbstractAggregatingReader {

	private Scanner m_summary_scanner;
	
	private String m_summary_file;
	
	public SummaryAggregatingReader(String name, String summary_file)
	{
		super(name);
		m_summary_file = summary_file;
		doReset();
	}

	@Override
	protected AbstractSnp readNext()
	{
		if(!m_summary_scanner.hasNext())
		{
			return null;
		}
		try
		{
			// read the file
			String id = m_summary_scanner.next();
			// Each record holds seven tokens: id, chromosome, location, genotype count, reference
			// allele, derived allele and zero frequency; each allele keeps only its first
			// character.
			int chromosome = m_summary_scanner.nextInt();
			int location = m_summary_scanner.nextInt();
			double genotype_count = m_summary_scanner.nextDouble();
			char reference = m_summary_scanner.next().charAt(0);
			char derived = m_summary_scanner.next().charAt(0);
			double zero_freq = m_summary_scanner.nextDouble();
	
			SummarySnp snp = new SummarySnp(id, chromosome, location, reference, derived, genotype_count, zero_freq);
			
			return snp;
			
		}
		catch(RuntimeException e)
		{
			// On a malformed token, the rest of that line goes to stderr before the exception is
			// rethrown.
			System.err.println(m_summary_scanner.nextLine());
			throw e;
		}
	}

	@Override
	protected void doReset()
	{
		try
		{
			m_summary_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_summary_file)));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// A missing file becomes an unchecked exception at construction or reset.
			throw new RuntimeException(e);
		}
		
	}


}
