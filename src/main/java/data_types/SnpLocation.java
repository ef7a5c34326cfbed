package data_types;

/**
 * A place on the genome: a chromosome and a base position on it.
 */
public class SnpLocation {
	private int m_chromosome;
	private int m_position;
	
	public SnpLocation(int chromosome, int position) {
		m_chromosome = chromosome;
		m_position = position;
	}
	
	/**
	 * @return true if this location comes first in genome order: the lower chromosome, then the lower position.
	 */
	public boolean isBefore(SnpLocation other) {
		return m_chromosome < other.m_chromosome ||
				(m_chromosome == other.m_chromosome && m_position < other.m_position);
	}
	
	public boolean isAfter(SnpLocation other) {
		return other.isBefore(this);
	}
	
	/**
	 * @return true if this location is on the same chromosome as other and at a lower position.
	 */
	public boolean isSameChromosomeBefore(SnpLocation other) {
		return m_chromosome == other.m_chromosome && m_position < other.m_position;
	}
	
	/**
	 * @return true unless other is on a later chromosome, or on the same chromosome more than window bases
	 * after this location: a location at or behind this one, on an earlier chromosome too, counts as within.
	 */
	public boolean isWithinForwardWindow(SnpLocation other, int window) {
		return other.m_chromosome < m_chromosome ||
				(m_chromosome == other.m_chromosome && other.m_position - m_position <= window);
	}
	
	/**
	 * @return the number of bases between the two positions.
	 */
	public int getDistance(SnpLocation other) {
		return Math.abs(m_position - other.m_position);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SnpLocation)) {
			return false;
		}
		SnpLocation other = (SnpLocation) obj;
		return m_chromosome == other.m_chromosome && m_position == other.m_position;
	}
	
	@Override
	public int hashCode() {
		return 31 * m_chromosome + m_position;
	}
	
	/**
	 * The position alone, as the snpdiff files are read back.
	 */
	@Override
	public String toString() {
		return Integer.toString(m_position);
	}
}
