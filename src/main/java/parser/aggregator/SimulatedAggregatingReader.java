/*
 * Serves a prepared list of simulated SNPs in order, one per call, returning null once the list is
 * used up.
 */
package parser.aggregator;

import data_types.AbstractSnp;
import data_types.SimulatedSnp;

import java.util.Iterator;
import java.util.List;

public class SimulatedAggregatingReader extends AbstractAggregatingReader
{
	private List<SimulatedSnp> m_snps;
	private Iterator<SimulatedSnp> m_iter;

	public SimulatedAggregatingReader(String name, List<SimulatedSnp> snps)
	{
		super(name);
		m_snps = snps;
		m_iter = m_snps.iterator();
	}

	@Override
	protected AbstractSnp readNext()
	{
		if(!m_iter.hasNext())
		{
			return null;
		}
		return m_iter.next();
	}


	@Override
	protected void doReset()
	{
		// A fresh iterator replays the same list from its first entry.
		m_iter =  m_snps.iterator();
		
	}

}
