/*
 * Reaches CapTimer's private last-weekday lookup by reflection and calls its public seconds
 * addition. Each test swaps the JVM-wide default zone for Rome and puts the saved one back after,
 * so other tests in the same JVM keep their zone.
 */
package it.cap.java;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

/** Date arithmetic of CapTimer, with the default zone set to the one it reads in. */
public class CapTimerTest {

	private TimeZone zone;

	@Before
	public void setZone() {
		// Saved before the change so that restoreZone can put it back.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void lastSundayOfTheMonthMayFallOnItsLastDays() throws Exception {
		Method last = CapTimer.class.getDeclaredMethod("getLastDayOfWeekAsDate", int.class, int.class, int.class);
		last.setAccessible(true);
		// Months are passed 1-based: March 2015 ends on Tuesday the 31st, so its last Sunday is
		// the 29th, while December 2006 ends on a Sunday, the 31st itself.
		assertEquals(29, last.invoke(new CapTimer(), 3, 2015, Calendar.SUNDAY));
		assertEquals(31, last.invoke(new CapTimer(), 12, 2006, Calendar.SUNDAY));
	}

	@Test
	public void addsAMonthOfSeconds() {
		// 31 days of 86400 seconds from midnight on 1 January lands exactly on midnight of 1
		// February.
		assertEquals("20060201-000000", new CapTimer().DateAddSeconds("20060101-000000", 31 * 86400));
	}
}
