/*
 * Saves and reads back one logout URL in the private preferences file WIFINETWORKS_PREFERENCES,
 * under key LAST_LOGOUT_URL; each store replaces the previous value.
 */
package com.dradalor.airbi.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class WiFiNetworkPreferencesManager {

	public static final String WIFINETWORKS_PREFERENCES = "com.dradalor.airbi.wifi.preferences";

	public static final String LAST_LOGOUT_URL = "logout_url";

	public static void storeLastLogoutUrl(Context context, String url) {
		SharedPreferences.Editor e = context.getSharedPreferences(
				WIFINETWORKS_PREFERENCES, 0).edit();

		e.putString(LAST_LOGOUT_URL, url);
		// commit writes synchronously, so a later getStoredLastLogoutUrl sees this URL.
		e.commit();

	}

	public static String getStoredLastLogoutUrl(Context context) {

		String result = null;

		SharedPreferences settings = context.getSharedPreferences(
				WIFINETWORKS_PREFERENCES, 0);

		// Yields null until a URL has been stored.
		result = settings.getString(LAST_LOGOUT_URL, null);

		return result;
	}

}
