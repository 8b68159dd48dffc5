/*
 * Holds string constants used as event names, grouped by where the event comes from: app info,
 * errors, database locks, maps, AR screens, activity lists, downloads and position options. The
 * class only defines values and has no behaviour.
 */
package eu.fenrelix.ds.arlib.flurry;

public class Events {

	// APP INFO event
	public static final String APPINFO_CURRENT_VERSION = "APPINFO_current_version";

	// Error events
	public static final String ERROR_LOW_MEMORY = "ERROR_Low_Memory";
	public static final String ERROR_FORCE_CLOSE = "ERROR_Force_Close";

	// Database events
	public static final String BYPASSED_LOCKED_DATABASE = "database_lock_bypassed";
	/**
	 * The two database values do not follow the prefix pattern of the rest: they are lowercase and
	 * have no EVENT_ or ERROR_ prefix.
	 */
	public static final String FOUND_LOCKED_DATABASE = "database_locked_found";

	// Activity events
	public static final String EVENT_ACTIVITY_CREATED = "EVENT_Activity_Created";

	// Map events
	public static final String EVENT_SCHEDA_POI_FROM_MAP = "EVENT_Scheda_POI_da_MAPS";
	/**
	 * The map, AR, activity and category values differ only in their source suffix, so each must
	 * stay distinct for the sources to be told apart.
	 */
	public static final String EVENT_SCHEDA_SKIAREA_FROM_MAP = "EVENT_Scheda_SKIAREA_da_MAPS";
	public static final String EVENT_SCHEDA_ACTIVITY_FROM_MAP = "EVENT_Scheda_ACTIVITY_da_MAPS";

	// Augmented Reality events
	public static final String EVENT_SCHEDA_POI_FROM_AR = "EVENT_Scheda_POI_da_AR";
	public static final String EVENT_SCHEDA_SKIAREA_FROM_AR = "EVENT_Scheda_SKIAREA_da_AR";

	// AR Activity events
	public static final String EVENT_SCHEDA_POI_FROM_ACTIVITY = "EVENT_Scheda_POI_da_ACT";

	// Activities list events
	public static final String EVENT_SCHEDA_ACTIVITY_FROM_CAT = "EVENT_Scheda_ACTIVITY_da_CAT";

	// AR events
	public static final String EVENT_SCHEDA_ACTIVITY_FROM_AR = "EVENT_Scheda_ACTIVITY_da_AR";

	public static final String EVENT_DOWNLOAD_DELTA_POIS = "EVENT_Download_Delta_POIs";

	public static final String EVENT_POSITION_OPTIONS = "EVENT_Position_Options";

}
