package eu.fenrelix.arlib.utils;

import eu.fenrelix.arlib.beans.BeanLocation;
import eu.fenrelix.arlib.beans.DisplayInfosBean;
import eu.fenrelix.arlib.beans.DisplayPOIBean;
import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.arlib.beans.SensorsBean;

/**
 * AR geometry: distance and bearing from the observer to a POI, and where a POI goes on the
 * camera image and on the radar.
 *
 * Angles follow the sensors' conventions: SensorsBean.getOrientation() is the camera heading
 * minus 90 degrees (magnetic), bearings are clockwise from true north, and the pitch is positive
 * when the camera tilts up.
 */
public class MathUtils {

	/**
	 * Mean Earth radius, metres.
	 */
	static final double EARTH_RADIUS_MT = 6371000;

	/**
	 * Horizontal field of view of the camera image, degrees. The same number of pixels per degree
	 * is used vertically.
	 */
	static final double CAMERA_FOV_DEGREES = 60;

	/**
	 * Share of the POI's altitude corrector that lifts its label. The corrector spans the whole
	 * screen height (-h/2 to h/2), and the label is drawn above its point, so the full value would
	 * push the highest POIs out of the top of the image.
	 */
	static final double ALTITUDE_CORRECTOR_WEIGHT = 0.5;

	/**
	 * Pixel space of the returned coordinates.
	 */
	private DisplayInfosBean m_display;

	/**
	 * Null until the first setObserverLocation.
	 */
	private BeanLocation m_observer = null;

	private int POIBitmapWidth = 0;
	private int POIBitmapHeight = 0;

	public MathUtils(DisplayInfosBean _display) {
		m_display = _display;
	}

	public void setObserverLocation(BeanLocation _location) {
		m_observer = _location;
	}

	/**
	 * Great-circle distance in metres from the observer to _location (haversine on a sphere of
	 * radius EARTH_RADIUS_MT, altitudes ignored). Example: 0.01 degrees of latitude gives about
	 * 1112 m. Before any observer is known it returns Double.MAX_VALUE, so no POI is in range.
	 */
	public double getDistanceMt(BeanLocation _location) {
		if (m_observer == null)
			return Double.MAX_VALUE;

		double sinHalfDLat = Math.sin((_location.getLatitudeInRadians() - m_observer.getLatitudeInRadians()) / 2);
		double sinHalfDLon = Math.sin((_location.getLongitudeInRadians() - m_observer.getLongitudeInRadians()) / 2);

		double a = sinHalfDLat * sinHalfDLat
				+ m_observer.getCosLatitudeInRadians() * _location.getCosLatitudeInRadians() * sinHalfDLon * sinHalfDLon;

		return EARTH_RADIUS_MT * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Initial great-circle bearing from the observer to _location, in radians clockwise from true
	 * north, 0 to 2*PI. Example: a POI due east gives about PI/2. Before any observer is known it
	 * returns NaN.
	 */
	public double getBearingForPOILocation(BeanLocation _location) {
		if (m_observer == null)
			return Double.NaN;

		double dLon = _location.getLongitudeInRadians() - m_observer.getLongitudeInRadians();

		double y = Math.sin(dLon) * _location.getCosLatitudeInRadians();
		double x = m_observer.getCosLatitudeInRadians() * _location.getSinLatitudeInRadians()
				- m_observer.getSinLatitudeInRadians() * _location.getCosLatitudeInRadians() * Math.cos(dLon);

		double bearing = Math.atan2(y, x);
		if (bearing < 0)
			bearing += 2 * Math.PI;
		return bearing;
	}

	/**
	 * Screen data for one POI, in a new bean on every call. It uses the bearing stored in the POI
	 * (setBearingForPOILocation), its altitude and distance correctors, and the sensors' heading,
	 * declination and pitch.
	 *
	 * Angle (set for every POI): orientation + declination - bearing, in degrees 0 to 360. It is
	 * the POI's direction in the orientation convention, seen from the view: 270 straight ahead,
	 * 180 a quarter turn to the right, 0 behind, 90 a quarter turn to the left. The radar turns
	 * it into a screen direction with a further quarter turn (DisplayRadarMarkerBean).
	 *
	 * Coordinates: x grows with the POI's offset from the view centre (left to right over
	 * CAMERA_FOV_DEGREES); y starts from the middle of the screen, goes up with altitude, down
	 * for nearer POIs and down as the camera tilts up. The caller draws the label
	 * 1.5 label widths right of x with its bottom at y, so x is moved back by that much and the
	 * label starts at the POI's direction. Both are -1 when the POI is outside the view.
	 */
	public DisplayPOIBean getDisplayCoords4POI(POIBean _poi, SensorsBean _sensors) {
		DisplayPOIBean dis = new DisplayPOIBean();

		double orientation = _sensors.getOrientation() + _sensors.getDeclination();
		double bearing = _poi.getBearingDegreesForPOILocation();

		dis.setAngle(Normalize0_360(orientation - bearing));

		// offset from the view centre, -180 to 180, positive to the right
		double relative = Normalize180(bearing - (orientation + 90));

		int width = m_display.getCurrentWidth();
		int height = m_display.getCurrentHeight();
		double pxPerDegree = width / CAMERA_FOV_DEGREES;

		int x = -1;
		int y = -1;

		if (Math.abs(relative) <= CAMERA_FOV_DEGREES / 2) {
			double pointX = width / 2 + relative * pxPerDegree;
			double pointY = height / 2
					- _poi.getAltitudeCorrector() * ALTITUDE_CORRECTOR_WEIGHT
					+ _poi.getDistanceCorrector()
					+ _sensors.getPitch() * pxPerDegree;

			// the label reaches from pointY - POIBitmapHeight down to pointY
			if (pointY >= 0 && pointY - POIBitmapHeight <= height) {
				x = (int) Math.round(pointX) - (int) (POIBitmapWidth * 1.5);
				y = (int) Math.round(pointY);
				// -1 means "not shown" to the caller, so a real -1 moves by one pixel
				if (x == -1)
					x = -2;
			}
		}

		dis.setXCoord(x);
		dis.setYCoord(y);
		return dis;
	}

	public int getPOIBitmapWidth() {
		return POIBitmapWidth;
	}

	public void setPOIBitmapWidth(int _width) {
		POIBitmapWidth = _width;
	}

	public int getPOIBitmapHeight() {
		return POIBitmapHeight;
	}

	public void setPOIBitmapHeight(int _height) {
		POIBitmapHeight = _height;
	}

	/**
	 * Any angle in degrees to 0 (included) to 360 (excluded).
	 */
	private static double Normalize0_360(double _val) {
		double ret = _val % 360;
		if (ret < 0)
			ret += 360;
		return ret;
	}

	/**
	 * Any angle in degrees to -180 (excluded) to 180 (included).
	 */
	private static double Normalize180(double _val) {
		double ret = Normalize0_360(_val);
		if (ret > 180)
			ret -= 360;
		return ret;
	}
}
