package parser.aggregator;

import data_types.AbstractSnp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * parses a snp file, aggregating SNPs so that they can 
 * be used by clients need to pass over the full file of snps 
 * one snp at a time
 *
 */
public abstract class AbstractAggregatingReader
{
	/**
	 * the aggregating queue of SNPs, grows as we iterate but dropping
	 * old SNPs when we need all our attention is on a particular 
	 * portion of the file
	 */
	private List< AbstractSnp > m_queue = new ArrayList<AbstractSnp>();
	
	/**
	 * read-only view of the queue handed out to clients
	 */
	private List< AbstractSnp > m_external;
	
	/**
	 * enables fast lookup of an SNP in m_queue by its id
	 */
	private Map<String,Integer > m_id_map;
	
	/**
	 * name of the reader, for error messages and such
	 */
	private String m_name;
	
	/**
	 * size of the buffer to read each time we need to do a buffered read
	 */
	private int m_buffer_size;
	
	/**
	 * whether or not to build and store the genotype matrix of every snp
	 */
	private boolean m_store;
	
	/**
	 * whether or not we have read the first batch of SNPs yet, we do this
	 * when someone asks for a dependent thing, like the queue to iterate on,
	 * or an SNP to operate on, allowing setters to be called before we do all
	 * our file handling logic.
	 */
	private boolean m_initialized = false;
	
	/**
	 * default buffer size
	 */
	private static final int BUFFER = 50000;
	
	/**
	 * log4j logger
	 */
	private static final Logger log = Logger
	.getLogger(AbstractAggregatingReader.class);
	
	/**
	 * implementation-specific reading of a single SNP
	 */
	protected abstract AbstractSnp readNext();
	
	/**
	 * constructor, using the default buffer size
	 */
	public AbstractAggregatingReader(String name)
	{
		// BUFFER (50000) is the most SNPs one bulk read holds; it also sets the starting capacity
		// of the id map.
		this(name, BUFFER);
	}
	
	public AbstractAggregatingReader(String name, int buffer_size)
	{
		this(name,buffer_size,false);
	}
	
	public AbstractAggregatingReader(String name, int buffer_size, boolean store)
	{
		log.trace("NAME is: " + name);
		m_name = name;
		m_buffer_size = buffer_size;
		// The map is presized to the buffer because a queue never holds more than m_buffer_size
		// SNPs.
		m_id_map = new HashMap<String, Integer>(m_buffer_size);
		m_store = store;
	}

	
	public AbstractAggregatingReader(String name, boolean store)
	{
		this(name,BUFFER,store);
	}
	
	/**
	 * performs a bulk read starting at the specified index in the queue
	 * @param start the start index
	 */
	private void bulkRead(int start)
	{
		log.trace(getName() +" doing a bulk read starting at " + start);
		// Keeps the SNPs from start onward and moves them to the front. For example, with a 50000
		// buffer and start 40000, the 10000 kept SNPs take indexes 0..9999 and up to 40000 new
		// ones are appended.
		List< AbstractSnp > snps = new ArrayList<AbstractSnp>(m_buffer_size);
		int current = 0;
		// start with what's left in the current queue
		m_id_map.clear();
		for(int i = start; i < m_queue.size(); i++)
		{
			snps.add(m_queue.get(i));
			m_id_map.put(m_queue.get(i).getId(), current);
			current++;
		}
		// Counting on from the carried-over total keeps the queue at m_buffer_size or fewer. A
		// null from readNext means the input is exhausted, so the queue may come back short or
		// empty.
		for(; current < m_buffer_size; ++current)
		{
			AbstractSnp snp = readNext();
			if(snp == null)
			{
				break;
			}
			snps.add(snp);
			// With duplicate ids, the map keeps the last position.
			m_id_map.put(snp.getId(), current);
		}
		// A new list replaces the old one rather than changing it, so views returned earlier still
		// show the old SNPs. Callers must call getQueue again after clearPrior or clearAll.
		m_queue = snps;
		m_external = Collections.unmodifiableList(m_queue);
		log.trace("bulk read complete, size is now " + m_queue.size());
	}

	/**
	 * initialized the reader
	 */
	private final void init()
	{
		assert !m_initialized;
		bulkRead(0);
		m_initialized = true;
	}
	
	/**
	 * gets the internal SNP queue
	 * @return the SNP queue
	 */
	public final List< AbstractSnp > getQueue()
	{

		// Reading is deferred to first use so that setters such as setStore take effect on the
		// first batch.
		if(!m_initialized)
		{
			init();
		}
		return m_external;

	}

	/**
	 * gets an snp by id
	 * @return the snp if it is in m_queue, null otherwise
	 */
	public final AbstractSnp getSnp(String id)
	{
		if(!m_initialized)
		{
			init();
		}
		Integer index = m_id_map.get(id);
		if(index == null)
		{
			return null;
		}
		return m_queue.get(index.intValue());
	}

	/**
	 * drops the queue up to and including the given snp and refills it
	 */
	public void clearPrior(AbstractSnp last)
	{
		if(!m_initialized)
		{
			init();
		}
		// If last is not in the current queue, nothing is dropped and nothing is read.
		Integer index = m_id_map.get(last.getId());
		if(index == null)
		{
			return;
		}
		bulkRead(index.intValue() + 1);
	}
	
	/**
	 * clears out everything
	 */
	public void clearAll()
	{
		// getQueue triggers init first. An empty queue means the input is done, so no refill is
		// attempted.
		if(!getQueue().isEmpty())
		{
			clearPrior(m_queue.get(m_queue.size() -1));
		}
	}

	public int getIndex(String id)
	{
		if(!m_initialized)
		{
			init();
		}
		
		Integer index = m_id_map.get(id);
		if(index == null)
		{
			return -1;
		}
		return index.intValue();
	}
	

	public String getName()
	{
		return m_name;
	}
	
	/**
	 * resets the reader, the next access reads from the start again
	 */
	public final void reset()
	{
		// The subclass reopens its input first; the cleared state then makes the next access run
		// init again.
		doReset();
		m_queue = new ArrayList<AbstractSnp>();
		m_external = null;
		m_id_map = new HashMap<String, Integer>(m_buffer_size);
		m_initialized = false;
	}
	
	protected abstract void doReset();

	/**
	 * @return the individuals' ancestry
	 */
	public char getAncestry()
	{
		// The base reader has no ancestry and returns the zero char.
		return 0;
	}
	
	/**
	 * @return true if the ancestry is being checked
	 */
	public boolean isCheckingAncestry()
	{
		return false;
	}

	public final boolean isStore() 
	{
		return m_store;
	}

	/**
	 * This only affects SNPs read after the call; SNPs already in the queue keep their genotype
	 * strings or lack them.
	 */
	public final void setStore(boolean store) 
	{
		this.m_store = store;
	}
}
