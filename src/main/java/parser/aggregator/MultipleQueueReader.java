package parser.aggregator;

import data_types.AbstractSnp;

import java.util.ArrayList;
import java.util.List;

/**
 * provides a list of SNPs that are at the same location from
 * multiple sources
 *
 */
public class MultipleQueueReader
{
	private List< AbstractAggregatingReader > m_populations;
	private int[] m_current_indexes;
	private List< AbstractSnp > m_current;
	private boolean m_complete = false;


	public MultipleQueueReader(AbstractAggregatingReader... populations)
	{
		assert populations.length > 0;
		m_populations = new ArrayList<AbstractAggregatingReader>();
		for (AbstractAggregatingReader pop : populations)
		{
			m_populations.add(pop);
		}
		m_current_indexes = new int[populations.length];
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

	public List< AbstractSnp > next()
	{
		List< AbstractSnp > result = m_current;
		m_current = readNext();
		return result;
	}

	/**
	 * checks for exhausted queues and refills them; if any queue is
	 * still empty after refilling then we're done
	 * @return true if we're done, false otherwise
	 */
	private boolean checkEmptyQueues()
	{
		// check if we need to refill queues or we're done
		boolean complete = false;
		for(int i =0; i< m_populations.size(); i++)
		{
			if(m_current_indexes[i] == m_populations.get(i).getQueue().size())
			{
				// clear out the old queue, reset indexes
				m_populations.get(i).clearAll();
				m_current_indexes[i] = 0;
				// check if this is really the end
				if(m_populations.get(i).getQueue().isEmpty())
				{
					complete = true;
				}
				
			}
		}
		m_complete = complete;
		return m_complete;
	}
	
	/**
	 * reads the SNPs, assumes genome-aware SNPs
	 * @return the SNPs at the next location shared by all sources, or null when done
	 */
	private List< AbstractSnp > readNext()
	{
		// loop until we find SNPs that match in all sources
		while(!checkEmptyQueues())
		{
			// get the current SNPs from each population
			List< AbstractSnp > snps = new ArrayList<AbstractSnp>(m_populations.size());
			int min_queue = -1;
			// check all SNPs to see which are at the same location
			// fast-forwarding whichever before the other
			boolean all_equal  = true;
			for(int i =0; i < m_populations.size(); i++)
			{
				AbstractSnp current= m_populations.get(i).getQueue().get(m_current_indexes[i]);
				if(snps.isEmpty() || current.getLocation().isBefore(snps.get(0).getLocation()))
				{
					min_queue = i;
				}
				if(!snps.isEmpty() && !current.getLocation().equals(snps.get(0).getLocation()))
				{
					all_equal = false;
				}
				snps.add(current);
			}
			if(all_equal)
			{
				// set the current indexes
				for(int i =0; i < m_current_indexes.length; i++)
				{
					m_current_indexes[i]++;
				}
				return snps;
			}
			else
			{
				// otherwise bump the smallest one onto the next snp and try again
				m_current_indexes[min_queue]++;
			}
		}
		return null;
	}

}
