// Stand-in for com.google.android.maps.Projection (the old Google Maps v1 add-on, not served by
// any registry): turns a pixel of a MapView into the point under it.
package com.google.android.maps;

public interface Projection {

	/**
	 * @return the point under pixel (x, y) of the map view
	 */
	GeoPoint fromPixels(int x, int y);
}
