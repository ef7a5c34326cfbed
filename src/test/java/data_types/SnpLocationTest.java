/*
 * Checks genome ordering and the one-sided forward window of SnpLocation.
 */
package data_types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SnpLocationTest {
	@Test
	public void ordersByChromosomeThenPosition() {
		SnpLocation location = new SnpLocation(2, 500);
		assertTrue(location.isBefore(new SnpLocation(2, 501)));
		assertTrue(location.isBefore(new SnpLocation(3, 1)));
		assertTrue(location.isAfter(new SnpLocation(1, 900)));
		assertFalse(location.isBefore(new SnpLocation(2, 500)));
		assertEquals(new SnpLocation(2, 500), location);
		assertTrue(location.isSameChromosomeBefore(new SnpLocation(2, 600)));
		assertFalse(location.isSameChromosomeBefore(new SnpLocation(3, 600)));
	}

	@Test
	public void forwardWindowHasNoLowerBound() {
		SnpLocation location = new SnpLocation(1, 1000);
		assertTrue(location.isWithinForwardWindow(new SnpLocation(1, 1100), 100));
		assertFalse(location.isWithinForwardWindow(new SnpLocation(1, 1101), 100));
		// Position 5 lies far behind 1000 yet counts as within, since only the forward distance,
		// −995 ≤ 100, is tested.
		assertTrue(location.isWithinForwardWindow(new SnpLocation(1, 5), 100));
		assertFalse(location.isWithinForwardWindow(new SnpLocation(2, 1000), 100));
		// Any location on an earlier chromosome passes, whatever the positions.
		assertTrue(new SnpLocation(2, 1000).isWithinForwardWindow(new SnpLocation(1, 5000), 100));
		// getDistance ignores chromosomes: |1000 − 5| = 995 although chromosome 0 differs.
		assertEquals(995, location.getDistance(new SnpLocation(0, 5)));
	}
}
