package eu.fenrelix.ds.arlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells a development build from a release build.
 */
public class SignedAppUtils {

	/**
	 * True when the application is built as debuggable (the debug build, signed with the debug
	 * key), false for a release build. Never throws: any failure counts as a release build.
	 */
	public boolean isDebuggable(Context ctx) {
		boolean ret = false;
		try {
			ret = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
