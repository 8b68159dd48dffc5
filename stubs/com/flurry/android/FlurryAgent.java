// Stand-in for com.flurry.android.FlurryAgent (the old Flurry analytics SDK, not served by any
// registry). Only the static calls the app makes; analytics is not rebuilt: each call is logged
// with android.util.Log and nothing is kept or sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * Opens a session for the given screen (logged only).
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "start session " + context.getClass().getSimpleName());
	}

	/**
	 * Closes the session of the given screen (logged only).
	 */
	public static void onEndSession(Context context) {
		Log.d(TAG, "end session " + context.getClass().getSimpleName());
	}

	/**
	 * Reports an event with its parameters (logged only).
	 */
	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event " + eventId + " " + parameters);
	}
}
