/*
 * Shows the splash screen that prepares the app before handing off to MainAR. onCreate goes full
 * screen, stores the CPU's top frequency and a display object in Globals, and saves the package
 * version name in SoftwareVersion while sending it as a Flurry event. It then creates the storage
 * folders and, with the database open, adds missing columns and tables and writes the device
 * language into Configuration. Eula.show starts a callback chain: agreeing to the EULA shows the
 * ChangeLog for the stored version, and agreeing to that posts runAR on mHandlerAR. The same
 * handler and runnable are cancelled in onDestroy.
 */
package eu.fenrelix.ds.arlib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.utils.SystemUtils;
import eu.fenrelix.ds.arlib.SoftwareVersion.SoftwareVersion;
import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.utils.ChangeLog;
import eu.fenrelix.ds.arlib.utils.DBUtils;
import eu.fenrelix.ds.arlib.utils.Eula;
import eu.fenrelix.ds.arlib.utils.SignedAppUtils;
import eu.fenrelix.ds.arlib.utils.StorageUtils;

import it.cap.java.CapUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Startup extends CustomActivity implements Eula.OnEulaAgreedTo, ChangeLog.OnChangelogAgreedTo, ChangeLog.OnDownloadSuperSummer{
	private Handler mHandlerAR = new Handler();
	/**
	 * Delay in milliseconds between agreeing to the change log and starting MainAR.
	 */
	private int SPLASH_DURATION_INTERVAL_MILLIS = 1500;

	private Runnable runAR = new Runnable() {
		@Override
		public void run() {
			startAR();
			// Finishing the splash right after starting MainAR keeps it out of the back stack, so
			// Back from MainAR does not return here.
			finish();
		}
	};
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this line
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);         
        setContentView(R.layout.main);
        
        int maxMHZ = SystemUtils.getMaxCPUFreqMHz();
        WriteDebugLog("CPU Max MHZ: " + maxMHZ);
        Globals.setMaxMHZ(maxMHZ);
        m_display = Globals.obtainDisplayObject(this.getApplicationContext());
        
        this.mHandlerAR.removeCallbacks(this.runAR);
        
      //Software version
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// The version is stored here because onEulaAgreedTo reads it later for the change log.
			SoftwareVersion.setVersion(info.versionName);
			
			Map<String,String> mapParams = new HashMap<String, String>();
			// versionCode is an int, and the empty-string concatenation turns it into a String to
			// fit the String-to-String map.
			mapParams.put("versionCode", "" + info.versionCode);
			mapParams.put("versionName", info.versionName);

			FlurryAgent.onEvent("APPINFO_current_version", mapParams);
			
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, no version is stored and no event is sent, so the
			// change log gets whatever SoftwareVersion held before, which is null on a first run.
			e.printStackTrace();
		}
        
        //Create directory
        this.ControllaCreaCartelle();
		// The database is opened only for the schema checks below, and the finally block closes it
		// even when one of them throws.
		m_db.OpenDb();

		try
		{
			
			// Columns are checked before the update below because that update writes langCode,
			// which older databases may not have yet.
			this.ControllaCreaColonne();
			ControllaCreaTabelle();

			//Aggiunta codice lingua in configurazione
			Locale systemLocale = getBaseContext().getResources().getConfiguration().locale;
			// Single quotes in the language code are doubled so the SQL literal stays closed; for
			// example "it" gives langCode = 'it'.
			m_db.ExecuteUpdate("update Configuration set langCode = '" + systemLocale.getLanguage().replace("'", "''") + "'");

		}
		catch(Exception ex)
		{
			// A failing step skips the steps after it in this block, but startup still goes on to
			// the EULA.
			ex.printStackTrace();
		}
		finally
		{
			m_db.CloseDb();
		}
		
 
		SignedAppUtils appUti = new SignedAppUtils();
		
		LibProjectConstants.WANT_DEBUG_LOG = appUti.isDebuggable(this.getApplicationContext());


		Eula.show(this);
    }
    private void ControllaCreaCartelle()
    {
    	try
    	{
    		CapUtils uti = new CapUtils();
    		// A folder that cannot be created is only logged, and startup continues.
    		uti.MakeDirectory(StorageUtils.TEMP_FOLDER);
    		uti.MakeDirectory(StorageUtils.IMG_FOLDER);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    @Override
    public void onResume()
    {
    	super.onResume();

    }
    @Override
    public void onDestroy()
    {
    	// A MainAR launch still pending when the splash closes is dropped.
    	this.mHandlerAR.removeCallbacks(this.runAR);
    	super.onDestroy();
    }
    private void startAR()
    {
    	Intent intent = new Intent(this, MainAR.class);
		startActivity(intent);
    }
	@Override
	public void onEulaAgreedTo() 
	{
		ChangeLog.show(this, SoftwareVersion.getVersion());
	}
	@Override
	public void onChangelogAgreedTo() 
	{
		// runAR fires 1500 ms after this call unless onDestroy removes it first.
		this.mHandlerAR.postDelayed(runAR, SPLASH_DURATION_INTERVAL_MILLIS);
	}
	@Override
	public void onDownloadSuperSummer() {
		// The store page opens through an ACTION_VIEW intent on an https URI, so it is handled by
		// whichever installed app accepts that link.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://play.google.com/store/apps/details?id=eu.fenrelix.ds.summer.ar"));
		startActivity(i);
		
	}
	
	private void ControllaCreaTabelle()
	{
		// Each call passes a table name and its full create statement. The Activities table keeps
		// separate _it, _en and _de columns for each translated field.
		DBUtils.CheckAndCreateTable(m_db, "Activities"  , "create table Activities ( activity_id INTEGER not null PRIMARY KEY , "
							+ " title_it TEXT, "
							+ " title_en TEXT, "
							+ " title_de TEXT, "
							+ " arrivalplace_it TEXT, "
							+ " arrivalplace_en TEXT, "
							+ " arrivalplace_de TEXT,"
							+ "\t  subtitle_it TEXT, "	
							+ "\t  subtitle_en TEXT, "
							+ " subtitle_de TEXT, "
							+ " objtype TEXT, "
							+ " description_it TEXT,"
							+ "\t  description_en TEXT, "

							+ " description_de TEXT, "
							+ " durationtime_it TEXT, "
							+ " durationtime_en TEXT, "
							+ " durationtime_de TEXT, "
							+ " difficulty_it TEXT, "
							+ " difficulty_en TEXT, "

							+ " difficulty_de TEXT, "
							+ " equipment_it TEXT,"
							+ "\t  equipment_en TEXT, "
							+ " equipment_de TEXT, "
							+ " openingtimes_it TEXT,"
							+ "\t openingtimes_en TEXT, "

							+ " openingtimes_de TEXT, "												
							+ " date_from TEXT, "
							+ " date_to TEXT, "
							+ " lat TEXT, "
							+ " lon TEXT, "
							+ " ele TEXT, "
							+ " altdiff_it TEXT, " 
							+ " altdiff_en TEXT, " 
							+ " altdiff_de TEXT, " 
							+ " image1 TEXT, " 
							+ " image2 TEXT, " 
							+ " image3 TEXT, " 
			
							+ " other_it TEXT, " 
							+ " other_en TEXT, " 
							+ " other_de TEXT" 
												
							+ " ) ");
		
		
		DBUtils.CheckAndCreateTable(m_db, "Valleys", "create table Valleys ( valley_code TEXT not null PRIMARY KEY , " 
					+ " nameit TEXT,"
					+ " nameen TEXT,"

					+ " namede TEXT)");
		
		DBUtils.CheckAndCreateTable(m_db, "Targets", "create table Targets ( target_code TEXT not null PRIMARY KEY , " 
				+ " nameit TEXT,"
				+ " nameen TEXT,"

				+ " namede TEXT)");
		
		DBUtils.CheckAndCreateTable(m_db, "Heartbeats", "create table Heartbeats ( heartbeat_code TEXT not null PRIMARY KEY , " 
				+ " nameit TEXT,"
				+ " nameen TEXT,"

				+ " namede TEXT)");
		
		DBUtils.CheckAndCreateTable(m_db, "Categories", "create table Categories ( category_id INTEGER not null PRIMARY KEY , " 
				+ " nameit TEXT,"
				+ " nameen TEXT,"

				+ " namede TEXT)");
		
		DBUtils.CheckAndCreateTable(m_db, "Contacts", "create table Contacts ( contact_id INTEGER not null PRIMARY KEY , " 
				+ " prov TEXT, "
				+ " street_nr TEXT, "
				+ " zip TEXT, "
				+ " city TEXT, " 
				+ " phone TEXT,"
				+ " fax TEXT, "
				+ " email TEXT, "
				+ " website TEXT)");

		
		
		// The link tables below use a two-column primary key, so the same activity and partner
		// pair can be stored only once.
		DBUtils.CheckAndCreateTable(m_db, "ActivityValley"  , "create table ActivityValley ( activity_id INTEGER not null , " 
										+ " valley_code TEXT not null , "
										+ " PRIMARY KEY (activity_id, valley_code))");
		
		DBUtils.CheckAndCreateTable(m_db, "ActivityLift"  , "create table ActivityLift ( activity_id INTEGER not null , " 
				+ " lift_id INTEGER not null , "
				+ " PRIMARY KEY (activity_id, lift_id))");
		
		
		DBUtils.CheckAndCreateTable(m_db, "ActivityHeartbeat"  , "create table ActivityHeartbeat ( activity_id INTEGER not null , " 
				+ " heartbeat_code TEXT not null , "
				+ " PRIMARY KEY (activity_id, heartbeat_code))");
		

		DBUtils.CheckAndCreateTable(m_db, "ActivityCategory"  , "create table ActivityCategory ( activity_id INTEGER not null , " 
				+ " category_id INTEGER not null , "
				+ " PRIMARY KEY (activity_id, category_id))");
		
		
		DBUtils.CheckAndCreateTable(m_db, "ActivityContact"  , "create table ActivityContact ( activity_id INTEGER not null , " 
				+ " contact_id INTEGER not null , "
				+ " PRIMARY KEY (activity_id, contact_id))");

		DBUtils.CheckAndCreateTable(m_db, "ActivityTarget"  , "create table ActivityTarget ( activity_id INTEGER not null , " 
				+ " target_code TEXT not null , "
				+ " PRIMARY KEY (activity_id, target_code))");
		
		
		
	}
	
	private void ControllaCreaColonne()
	{    
		// Each Configuration column gets its starting value only when its ALTER TABLE reports
		// success, so an existing column keeps its data.
		if ( (!DBUtils.CheckColumnExists(m_db, "Configuration", "langCode")) )
    	{
    		if (m_db.ExecuteUpdate("ALTER TABLE Configuration ADD COLUMN langCode TEXT"))
			{
				m_db.ExecuteUpdate("update Configuration set langCode = ''");
			}

    	}
    	
    	if ((!DBUtils.CheckColumnExists(m_db, "Configuration", "urlActivityPOI")) )
    	{
    		
    		if (m_db.ExecuteUpdate("ALTER TABLE Configuration ADD COLUMN urlActivityPOI TEXT"))
    		{
    			// The default download address comes from the app's string resources, so it can
    			// change per build without editing this code.
    			m_db.ExecuteUpdate("update Configuration set urlActivityPOI = '" + getString(R.string.url_download_activity_poi) + "'");
    		}

    	}

		if ((!DBUtils.CheckColumnExists(m_db, "Configuration", "lastPOIActivityUpdate")) )
    	{
    		
    		if (m_db.ExecuteUpdate("ALTER TABLE Configuration ADD COLUMN lastPOIActivityUpdate TEXT"))
    		{
    			// A stored '0' marks that the activity POI data has never been updated.
    			m_db.ExecuteUpdate("update Configuration set lastPOIActivityUpdate = '0'");
    		}

    	}



		if ((!DBUtils.CheckColumnExists(m_db, "Point", "mapcode")) )
		{
			// The Point columns are added without a default, so existing rows get NULL in them.
			m_db.ExecuteUpdate("ALTER TABLE Point ADD COLUMN mapcode TEXT");
		}

		if ((!DBUtils.CheckColumnExists(m_db, "Point", "biketransport")) )
		{
			m_db.ExecuteUpdate("ALTER TABLE Point ADD COLUMN biketransport TEXT");
		}
    	
    }

}
