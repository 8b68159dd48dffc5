// Stand-in for com.google.android.maps.MapController (the old Google Maps v1 add-on, not served
// by any registry): moves the centre and zoom of its MapView.
package com.google.android.maps;

public class MapController {

	private final MapView m_mapView;

	MapController(MapView mapView) {
		m_mapView = mapView;
	}

	/**
	 * Centres the map on the given point.
	 */
	public void setCenter(GeoPoint point) {
		m_mapView.m_center = point;
		m_mapView.invalidate();
	}

	/**
	 * Sets the zoom level, kept between 1 and 21 as the real map does.
	 * @return the new zoom level
	 */
	public int setZoom(int zoomLevel) {
		m_mapView.m_zoom = Math.max(1, Math.min(21, zoomLevel));
		m_mapView.invalidate();
		return m_mapView.m_zoom;
	}
}
