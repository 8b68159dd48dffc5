package eu.fenrelix.arlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.fenrelix.arlib.beans.BeanLocation;
import eu.fenrelix.arlib.beans.DisplayInfosBean;
import eu.fenrelix.arlib.beans.DisplayPOIBean;
import eu.fenrelix.arlib.beans.DisplayRadarMarkerBean;
import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.arlib.beans.SensorsBean;

/**
 * The geometry that MainAR rests on, called the way MainAR calls it: the observer from a fix
 * through SensorsBean, distance and bearing stored in the POI, then screen and radar placement.
 */
@RunWith(RobolectricTestRunner.class)
public class MathUtilsTest {

	private static final double LAT = 44.438347, LON = 8.963586;
	private static final int W = 800, H = 480;

	private MathUtils math;
	private SensorsBean sensors;

	@Before
	public void setUp() {
		DisplayInfosBean display = new DisplayInfosBean();
		display.setCurrentWidth(W);
		display.setCurrentHeight(H);
		math = new MathUtils(display);
		sensors = new SensorsBean();
		sensors.setLocation(fix(LAT, LON));
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/** A location bean filled as SensorsBean and POILoader fill it. */
	private static BeanLocation at(double lat, double lon) {
		SensorsBean s = new SensorsBean();
		s.setLocation(fix(lat, lon));
		return s.getLocation();
	}

	/** A POI as UpdateVisiblePOIList leaves it: distance and bearing stored. */
	private POIBean poi(double lat, double lon) {
		POIBean poi = new POIBean();
		poi.setLocation(at(lat, lon));
		poi.setDistanceFromObserver((float) math.getDistanceMt(poi.getLocation()));
		poi.setBearingForPOILocation(math.getBearingForPOILocation(poi.getLocation()));
		return poi;
	}

	/** Marker offset from the radar centre, as MainAR.WriteSensorValues computes it. */
	private static double[] radarOffset(DisplayPOIBean dis) {
		DisplayRadarMarkerBean marker = new DisplayRadarMarkerBean();
		marker.setAngle(dis.getAngle());
		return new double[] { 50 * Math.sin(marker.getRadarAngle()), 50 * Math.cos(marker.getRadarAngle()) };
	}

	@Test
	public void distanceAndBearingFromTheObserver() {
		math.setObserverLocation(sensors.getLocation());

		assertEquals(1111.9, math.getDistanceMt(at(LAT + 0.01, LON)), 0.5);
		assertEquals(0, math.getBearingForPOILocation(at(LAT + 0.01, LON)), 1e-6);

		assertEquals(793.9, math.getDistanceMt(at(LAT, LON + 0.01)), 0.5);
		assertEquals(Math.PI / 2, math.getBearingForPOILocation(at(LAT, LON + 0.01)), 1e-3);

		// Sestriere, west-north-west: 174.7 km at 290.04 degrees
		assertEquals(174689.9, math.getDistanceMt(at(44.957728, 6.877629)), 1);
		assertEquals(290.04, Math.toDegrees(math.getBearingForPOILocation(at(44.957728, 6.877629))), 0.01);
	}

	@Test
	public void beforeAnyFixNothingIsInRange() {
		double d = math.getDistanceMt(at(LAT + 0.01, LON));
		assertFalse(d <= sensors.getRadiusMt());
	}

	@Test
	public void poiAheadIsOnScreenAndAboveTheRadarCentre() {
		math.setObserverLocation(sensors.getLocation());
		sensors.setOrientation(270); // camera heading north
		DisplayPOIBean ahead = math.getDisplayCoords4POI(poi(LAT + 0.01, LON), sensors);

		assertEquals(W / 2, ahead.getXCoord());
		assertEquals(H / 2, ahead.getYCoord());
		double[] off = radarOffset(ahead);
		assertEquals(0, off[0], 1e-6);
		assertEquals(-50, off[1], 1e-6);

		// a little to the right: further right on screen
		DisplayPOIBean right = math.getDisplayCoords4POI(poi(LAT + 0.01, LON + 0.002), sensors);
		assertTrue(right.getXCoord() > W / 2);
	}

	@Test
	public void poiOutsideTheViewIsOffScreenButOnTheRadar() {
		math.setObserverLocation(sensors.getLocation());
		sensors.setOrientation(270);

		DisplayPOIBean east = math.getDisplayCoords4POI(poi(LAT, LON + 0.01), sensors);
		assertEquals(-1, east.getXCoord());
		assertEquals(-1, east.getYCoord());
		double[] off = radarOffset(east);
		assertEquals(50, off[0], 0.1);
		assertEquals(0, off[1], 0.1);

		DisplayPOIBean behind = math.getDisplayCoords4POI(poi(LAT - 0.01, LON), sensors);
		assertEquals(-1, behind.getXCoord());
		assertEquals(50, radarOffset(behind)[1], 1e-6);

		// turning the camera east brings the east POI to the centre
		sensors.setOrientation(0);
		assertEquals(W / 2, math.getDisplayCoords4POI(poi(LAT, LON + 0.01), sensors).getXCoord(), 2);
	}
}
