// Stand-in for com.google.android.maps.MapActivity (the old Google Maps v1 add-on, not served by
// any registry): a plain Activity that asks its subclass whether a route is shown.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/**
	 * Whether the activity currently displays a route (asked by the Maps terms of use).
	 */
	protected abstract boolean isRouteDisplayed();
}
