// Stand-in for com.google.android.maps.GeoPoint (the old Google Maps v1 add-on, not served by any
// registry): a point in integer microdegrees.
package com.google.android.maps;

public class GeoPoint {

	private final int m_latitudeE6;
	private final int m_longitudeE6;

	/**
	 * @param latitudeE6 latitude in microdegrees (degrees * 1E6)
	 * @param longitudeE6 longitude in microdegrees (degrees * 1E6)
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		m_latitudeE6 = latitudeE6;
		m_longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return m_latitudeE6;
	}

	public int getLongitudeE6() {
		return m_longitudeE6;
	}
}
