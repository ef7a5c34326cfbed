package parser.aggregator;

import data_types.AbstractSnp;

/**
 * iterates over the SNPs of a single source, one at a time
 *
 */
public class QueueReader
{
	private AbstractAggregatingReader m_population;
	private AbstractSnp m_current;
	private int m_current_index = 0;
	
	public QueueReader(AbstractAggregatingReader population)
	{		
		m_population = population;
		m_current = readNext();
	}
	
	public boolean hasNext()
	{
		if(m_current != null)
		{
			return true;
		}
		return false;
	}
	
	public AbstractSnp next()
	{
		AbstractSnp result = m_current;
		m_current = readNext();
		return result;
	}
	
	/**
	 * reads the next SNP if there is one
	 * @return the next SNP, or null when done
	 */
	private AbstractSnp readNext()
	{
		if (m_current_index < m_population.getQueue().size()) 
		{
			AbstractSnp snp = m_population.getQueue().get(m_current_index);
			m_current_index++;
			return snp;
		}
		else
		{
			// clear out the old queue
			m_population.clearPrior(m_population.getQueue().get(m_population.getQueue().size()-1));
			m_current_index = 0;
			// check if it's going to be empty, in which case we're truly done
			if (m_population.getQueue().isEmpty())
			{
				return null;
			}
			else
			{
				return readNext();
			}
		}
	}

}
