package eu.fenrelix.ds.ar.constants;

public class ProjectConstants {
	// utilizza la posizione fissa.
	// DEF: FALSE
	public final static boolean USES_FIXED_LOCATION = false;
	
	// forza l'uso dei POI di test.
	// DEF: FALSE
	public static final boolean USES_FAKE_POIS = false;
	
	/**
	 * Not final, unlike the other flags, so it can be switched at runtime.
	 */
	public static boolean SHOW_SUPERSUMMER_DOWNLOAD_BTN_ON_CHANGELOG = false;

	public static final String TAG  = "DS_WINTER";
	
	public static final int DATABASE_VERSION = 5;
	
	public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
}
