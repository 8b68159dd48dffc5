/*
 * Checks that CleanNumber strips the leading zeros of a number string but keeps the zeros after
 * its first other digit.
 */
package eu.fenrelix.ds.arlib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LayoutUtilsTest {

	@Test
	public void cleanNumberDropsOnlyLeadingZeros() {
		assertEquals("100", new LayoutUtils().CleanNumber("00100"));
	}
}
