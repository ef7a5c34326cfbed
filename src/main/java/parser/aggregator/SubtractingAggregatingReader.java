/*
 * Pairs the entries of a source reader with those of a reader to subtract through a
 * PairedQueueReader, and turns each pair not flagged as an ambiguous alignment into a
 * SubtractingSnp using the ratio.
 */
package parser.aggregator;

import data_types.AbstractSnp;
import data_types.SubtractingSnp;

import java.util.List;

import org.apache.log4j.Logger;

public class SubtractingAggregatingReader extends AbstractAggregatingReader
{
	private AbstractAggregatingReader m_from;
	
	private AbstractAggregatingReader m_subtracted;

	private PairedQueueReader m_reader;

	private double m_ratio;
	
	private static final Logger log = Logger
											.getLogger(SubtractingAggregatingReader.class);

	
	public SubtractingAggregatingReader(String name, AbstractAggregatingReader from,
			AbstractAggregatingReader subtracted, double ratio)
	{
		super(name);
		m_from = from;
		m_subtracted = subtracted;
		m_reader = new PairedQueueReader(m_from,m_subtracted);
		m_ratio = ratio; 
	}

	@Override
	protected AbstractSnp readNext()
	{
		// A null pair signals that input has run out, which ends this reader.
		List<AbstractSnp> p = m_reader.next();
		
		if(p == null)
		{
			return null;
		}
		
		AbstractSnp result = null;
		do
		{
	
			// An ambiguous pair yields no output; the next pair is fetched, and the loop leaves
			// only by returning a SNP or null.
			if(!p.get(0).isAmbiguousAlignment(p.get(1)))
			{ 
				result = new SubtractingSnp(p.get(0),p.get(1),m_ratio);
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
		m_from.reset();
		m_subtracted.reset();
		// The pairing reader holds its own position, so it is recreated after both inputs are
		// rewound.
		m_reader = new PairedQueueReader(m_from,m_subtracted);
		
	}
	
}
