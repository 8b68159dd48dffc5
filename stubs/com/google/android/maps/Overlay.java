// Stand-in for com.google.android.maps.Overlay (the old Google Maps v1 add-on, not served by any
// registry): something a MapView draws over the map and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/**
	 * Draws this overlay on the map view's canvas; nothing by default.
	 */
	void draw(Canvas canvas, MapView mapView) {
	}

	/**
	 * Offers a tap at view pixel (x, y).
	 * @return true if the overlay handled it; false by default
	 */
	boolean tap(MapView mapView, int x, int y) {
		return false;
	}
}
