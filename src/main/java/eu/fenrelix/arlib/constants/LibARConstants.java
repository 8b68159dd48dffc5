package eu.fenrelix.arlib.constants;

public class LibARConstants 
{
	// TAG for LOGs
	public static String TAG = "FenreLixARLib";
	
	// if we want to have LOG with TAG
	public static final boolean WANT_DEBUG_LOGS = false;
		
	// location source options
	public static final int USE_SENSOR_LOCATION=0;
	public static final int USE_FIXED_DEV_LOCATION=1;
	public static final int USE_FIXED_SES_LOCATION=2;
	public static final int USE_FIXED_DS_LOCATION=3;
	/**
	 * Mutable and read on every SensorsBean location or declination call, so changing it switches
	 * the source immediately. It must be one of the four USE_ values.
	 */
	public static int CURRENT_LOCATION_SOURCE=USE_SENSOR_LOCATION;
	
	
	// default values used for debug
	public static final double DefWorkAltitude=15;
	/**
	 * A zero declination means the fixed sources apply no magnetic correction.
	 */
	public static final float DefWorkDeclination=0;
	public static final double DefWorkLatitude=44.438347;
	public static final double DefWorkLongitude=8.963586;
	
	// default values used for debug
	public static final double DefSestriereAltitude=2034;
	public static final float DefSestriereDeclination=0;
	public static final double DefSestriereLatitude=44.957728;
	public static final double DefSestriereLongitude=6.877629;	
	
	// default values used for debug
	public static final double DefSuperskiAltitude=1862;
	public static final float DefSuperskiDeclination=0;
	public static final double DefSuperskiLatitude=46.341622;
	public static final double DefSuperskiLongitude=11.546222;	
	
	// if we are using fake pois
	public static boolean USES_FAKE_POIS=false;
	
	// url for fake pois;
	public static final String FAKE_POIS_URL="http://fakepois.example/tmp/fakepois.xml";
}
