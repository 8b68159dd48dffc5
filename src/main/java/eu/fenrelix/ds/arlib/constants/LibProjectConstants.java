/*
 * Holds library-wide settings as static fields: storage paths, a label length limit, font asset
 * paths, a logging tag, store links and feature flags. The final fields are fixed, while the
 * non-final ones are public mutable globals that any caller may change at runtime and that every
 * reader in the process shares. The POI type id sits behind a getter and setter but is just as
 * global.
 */
package eu.fenrelix.ds.arlib.constants;

import android.os.Environment;

public class LibProjectConstants {
	/**
	 * Resolved once, when the class is first loaded, by asking the platform for the external
	 * storage root.
	 */
	public static final String FOLDER_ROOT_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String FOLDER_APPLICATION_SDCARD = "/DS_AR_LIB";
	
	/**
	 * Subfolder names start with a slash so they append directly to a folder path, e.g. root +
	 * FOLDER_APPLICATION_SDCARD + SUBFOLDER_IMAGES.
	 */
	public static final String SUBFOLDER_IMAGES = "/img";
	public static final String SUBFOLDER_TMP = "/tmp";
	public static final int 	POI_AR_LABEL_MAX_CHARS = 13;
	
	public static boolean IS_WINTER_VERSION = false;
	
	public static final String CUSTOM_FONT = "fonts/EtelkaText.otf";
	public static final String CUSTOM_FONT_BOLD = "fonts/EtelkaTextBold.otf";
	
	public static boolean WANT_DEBUG_LOG = false;
	public static String TAG = "DS_AR_LIB";
	
	public static final String LINK_TO_SUMMER_VERSION = "https://play.google.com/store/apps/details?id=eu.fenrelix.ds.summer.ar";
	public static final String LINK_TO_WINTER_VERSION = "https://play.google.com/store/apps/details?id=eu.fenrelix.ds.ar";
	
	
	public static boolean USES_FIXED_LOCATION = false;
	public static boolean USES_FAKE_POIS = true;
	
	public static String FLURRY_APP_KEY = "";
	
	public static boolean SHOW_SUPERSUMMER_DOWNLOAD_BTN_ON_CHANGELOG = false;
	
	/**
	 * Kept as a String that defaults to "1"; the setter accepts any value, including null.
	 */
	private static String wantedIdPOIType = "1";
	public static String getWantedIdPOIType() {
		return wantedIdPOIType;
	}
	public static void setWantedIdPOIType(String _wantedIdPOIType) {
		wantedIdPOIType = _wantedIdPOIType;
	}

}
