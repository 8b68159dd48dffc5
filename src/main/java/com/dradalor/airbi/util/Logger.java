package com.dradalor.airbi.util;

import android.util.Log;

/**
 * 
 * @warning:
 *              <ul>
 *              <li>
 * 
 *              d = debug level
 * 
 *              <li>e = error level
 * 
 *              <li>i = information level
 * 
 *              <li>v = verbose level
 * 
 *              <li>w = warning level
 * 
 *              </ul>
 */

public class Logger {

	/**
	 * Holds the value of the enabled state of the debug logs
	 */
	private static boolean isDebugLogEnabled = false;

	/**
	 * The type is matched with equals; any other string logs nothing.
	 */
	public static String DEBUG_LOG = "DEBUG_LOG";
	public static String GENERAL_LOG = "GENERAL_LOG";

	/**
	 * Public Methods of the Log utility class
	 */

	public static void d(String TAG, String message, String type) {

		// A null type throws NullPointerException.
		if (type.equals(GENERAL_LOG)) {
			Log.d(TAG, message);

		} else if (type.equals(DEBUG_LOG)) {
			// isDebugLogEnabled is private, starts false and is never changed, so DEBUG_LOG
			// messages are never printed. Only GENERAL_LOG messages reach the log.
			if (isDebugLogEnabled) {
				Log.d(TAG, message);
			}
		}
	}

	public static void v(String TAG, String message, String type) {
		if (type.equals(GENERAL_LOG)) {
			Log.v(TAG, message);
		} else if (type.equals(DEBUG_LOG)) {
			if (isDebugLogEnabled) {
				Log.v(TAG, message);
			}
		}
	}

	public static void i(String TAG, String message, String type) {
		if (type.equals(GENERAL_LOG)) {
			Log.i(TAG, message);
		} else if (type.equals(DEBUG_LOG)) {
			if (isDebugLogEnabled) {
				Log.i(TAG, message);
			}
		}

	}

	public static void w(String TAG, String message, String type) {
		if (type.equals(GENERAL_LOG)) {
			Log.w(TAG, message);
		} else if (type.equals(DEBUG_LOG)) {
			if (isDebugLogEnabled) {
				Log.w(TAG, message);
			}
		}
	}

	public static void e(String TAG, String message, String type) {
		if (type.equals(GENERAL_LOG)) {
			Log.e(TAG, message);
		} else if (type.equals(DEBUG_LOG)) {
			if (isDebugLogEnabled) {
				Log.e(TAG, message);
			}
		}
	}

}
