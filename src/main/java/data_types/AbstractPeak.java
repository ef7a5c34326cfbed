/*
 * Collects the SNPs of one peak with their values in insertion order, and updates the running sum,
 * the first SNP added and the highest-valued SNP on each add.
 */
package data_types;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A block of significant SNPs and the value of each.
 */
public abstract class AbstractPeak<T> {
	private Map<T, Double> m_values = new LinkedHashMap<T, Double>();
	private double m_sum = 0;
	private T m_first = null;
	private T m_most_significant = null;
	private int m_start_snp_number;
	
	protected AbstractPeak(int start_snp_number) {
		m_start_snp_number = start_snp_number;
	}
	
	public int getStartSnpNumber() {
		return m_start_snp_number;
	}
	
	public void add(T snp, double value) {
		if (m_first == null) {
			m_first = snp;
		}
		// Only a strictly greater value replaces the leader, so ties keep the earlier SNP; the
		// lookup always finds it, since that SNP was stored on its own add.
		if (m_most_significant == null || value > m_values.get(m_most_significant)) {
			m_most_significant = snp;
		}
		m_values.put(snp, value);
		m_sum += value;
	}
	
	public T getFirst() {
		return m_first;
	}
	
	public double getSum() {
		return m_sum;
	}
	
	public T getMostSignificant() {
		return m_most_significant;
	}
	
	public double getValue(T snp) {
		return m_values.get(snp);
	}
	
	/**
	 * The number of SNPs and the sum of their values.
	 */
	@Override
	public String toString() {
		return m_values.size() + "\t" + m_sum;
	}
}
