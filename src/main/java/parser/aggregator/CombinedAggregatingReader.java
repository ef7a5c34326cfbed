/*
 * Merges two population readers into one stream: a PairedQueueReader yields their entries as
 * pairs, and each pair not flagged as an ambiguous alignment becomes a CombinedSnp weighted by the
 * ratio.
 */
package parser.aggregator;

import data_types.AbstractSnp;
import data_types.CombinedSnp;

import java.util.List;

import org.apache.log4j.Logger;

public class CombinedAggregatingReader extends AbstractAggregatingReader
{
	private AbstractAggregatingReader m_reader1;
	
	private AbstractAggregatingReader m_reader2;

	private PairedQueueReader m_reader;

	private double m_ratio;
	
	private static final Logger log = Logger
											.getLogger(CombinedAggregatingReader.class);

	
	public CombinedAggregatingReader(String name, AbstractAggregatingReader population_1,
			AbstractAggregatingReader population_2, double ratio)
	{
		super(name);
		m_reader1 = population_1;
		m_reader2 = population_2;
		m_reader = new PairedQueueReader(m_reader1,m_reader2);
		m_ratio = ratio; 
	}

	@Override
	protected AbstractSnp readNext()
	{
		// A null pair means the sources are exhausted, so this reader ends too.
		List<AbstractSnp> p = m_reader.next();
		
		if(p == null)
		{
			return null;
		}
		
		AbstractSnp result = null;
		do
		{
	
			// Ambiguous pairs are skipped by fetching the next one; the loop exits only by
			// returning a SNP or null.
			if(!p.get(0).isAmbiguousAlignment(p.get(1)))
			{ 
				result = new CombinedSnp(p.get(0),p.get(1),m_ratio);
				log.trace(result.getId() + "\t" + result.getOneAlleleFrequency() 
						+ "\t" + p.get(0).getOneAlleleFrequency()
						+ "\t" + p.get(1).getOneAlleleFrequency());
				return result;
			}
			else
			{
				p = m_reader.next();
				if(p == null)
				{
					return null;
				}
				assert p.size() == 2;
			}
		}while(result == null);
		
		throw new AssertionError();
		
	}

	@Override
	protected void doReset()
	{
		m_reader1.reset();
		m_reader2.reset();
		// Rebuilt after both resets because the old pairing reader keeps its own position.
		m_reader = new PairedQueueReader(m_reader1,m_reader2);
		
	}
	
}
