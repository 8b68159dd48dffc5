/*
 * Wraps android.util.Log so debug and error messages are written only when
 * LibProjectConstants.WANT_DEBUG_LOG is true. The one-argument forms use the library tag.
 */
package eu.fenrelix.ds.arlib.utils;

import android.util.Log;

import eu.fenrelix.ds.arlib.constants.LibProjectConstants;

public class MyLog {
	
	/**
	 * Error messages are suppressed too when the flag is off.
	 */
	public static void e(String msg){
		if (LibProjectConstants.WANT_DEBUG_LOG)
			e(LibProjectConstants.TAG, msg);
	}
	
	public static void d(String msg){
		if (LibProjectConstants.WANT_DEBUG_LOG)
			d(LibProjectConstants.TAG, msg);
	}
	
	public static void d(String tag, String msg){
		if (LibProjectConstants.WANT_DEBUG_LOG)
			Log.d(tag, msg);
	}	
	
	public static void e(String tag, String msg){
		if (LibProjectConstants.WANT_DEBUG_LOG)
			Log.e(tag, msg);
	}
	
	
}
