/*
 * Checks that compareRange on a default RegPosition returns false both at the origin and at
 * another point.
 */
package org.xclcharts.event.click;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RegPositionTest {

	@Test
	public void regionPositionNeverTakesAClick() {
		RegPosition position = new RegPosition();
		assertFalse(position.compareRange(0f, 0f));
		assertFalse(position.compareRange(120.5f, 48f));
	}
}
