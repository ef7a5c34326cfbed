package parser.aggregator;

import data_types.AbstractSnp;

import java.util.ArrayList;
import java.util.List;

/**
 * provides a list of SNPs that are at the same location from 
 * two sources
 *
 */
public class PairedQueueReader
{
	private AbstractAggregatingReader m_population_1;
	private AbstractAggregatingReader m_population_2;
	private List< AbstractSnp > m_current;
	private int m_current_index_1 = 0;
	private int m_current_index_2 = 0;
	private boolean m_complete = false;

	
	public PairedQueueReader(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2)
	{		
		m_population_1 = population_1;
		m_population_2 = population_2;
		// The first pair is read eagerly so that hasNext works; this also runs the first bulk read
		// of both readers.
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
		// When the input is exhausted this returns null rather than throwing.
		List< AbstractSnp > result = m_current;
		m_current = readNext();
		return result;
	}
	
	/**
	 * reads the SNPs, assumes genome-aware SNPs
	 * @return the pair of SNPs at the next shared location, or null when done
	 */
	private List< AbstractSnp > readNext()
	{
		// loop until we find two SNPs that match
		while(!m_complete)
		{
			// The queues are fetched again on each pass because clearAll replaces the underlying
			// lists.
			while(m_current_index_1 < m_population_1.getQueue().size() &&
			 	m_current_index_2 < m_population_2.getQueue().size())
			{
				AbstractSnp snp1 = m_population_1.getQueue().get(m_current_index_1);
				AbstractSnp snp2 = m_population_2.getQueue().get(m_current_index_2);
				// Both inputs must be sorted by location. The reader that is behind advances, and
				// only equal locations are returned.
				if(snp1.getLocation().isBefore(snp2.getLocation()))
				{
					m_current_index_1++;
				}
				else if(snp2.getLocation().isBefore(snp1.getLocation()))
				{
					m_current_index_2++;
				}
				else
				{
					assert snp1.getLocation().equals(snp2.getLocation());
					List<AbstractSnp> result = new ArrayList<AbstractSnp>();
					result.add(snp1);
					result.add(snp2);
					m_current_index_1++;
					m_current_index_2++;
					return result;
				}
			}
			// Only the exhausted reader is refilled; the other keeps its index. An empty refill
			// ends the pairing, since nothing left in the other reader can match.
			if(m_current_index_1 == m_population_1.getQueue().size())
			{
				// clear out the old queue
				m_population_1.clearAll();
				m_current_index_1 = 0;
				// check if it's going to be empty, in which case we're truly done
				m_complete = m_population_1.getQueue().isEmpty();
			}
			else
			{
				// The inner loop stopped with index 1 in range, so it must be reader 2 that ran
				// out.
				assert m_current_index_2 == m_population_2.getQueue().size();
				// clear out the old queue
				m_population_2.clearAll();
				m_current_index_2 = 0;
				// check if it's going to be empty, in which case we're truly done
				m_complete = m_population_2.getQueue().isEmpty();
			}
		}
		return null;
	}

}
