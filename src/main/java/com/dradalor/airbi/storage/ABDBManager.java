package com.dradalor.airbi.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.dradalor.airbi.descriptors.CaligooSsidDescriptor;
import com.dradalor.airbi.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Singleton that fills the SSID table from a JSON asset and answers whether an SSID is in it. The
 * table is refilled only when the asset's version is newer than the one saved in preferences.
 */
public class ABDBManager {

	private static ABDBManager instance = null;

	// handles the access to data stored in SQlite db
	private SSIDDataSource datasource = null;

	// Application context
	private Context context = null;

	// Name of the preferences for the db manager
	private String DB_PREFS_NAME = "AbPreferences";

	// key name for ssid file version
	private String PREFS_SSID_FILE_VERSION_NAME = "version";
	// name of the json file stored in the assets
	private String SSID_JSON_FILE_NAME = "ssid_list_dradalor.json";

	/**
	 * Stands for "nothing imported yet"; an asset version that compares greater than "0" triggers
	 * the first import.
	 */
	private String CALIGOO_NO_SSID_FILE_VERSION = "0";

	/**
	 * 
	 * @param context
	 *            application context used to access db, assets and
	 *            preferences
	 */
	private ABDBManager(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @return instance of ABNetworkDBManager, if it is null then instance will
	 *         be created with the given context
	 */
	public static ABDBManager getInstance(Context context) {
		// Only the context of the first call is kept; later calls return the same instance and
		// ignore their argument.
		if (instance == null) {
			instance = new ABDBManager(context);
		}

		return instance;
	}

	/**
	 * Creates the data source and fills it by means of
	 * {@link #initializeDBFromJson()}
	 */
	public void init() {
		Logger.d("ab-engine", "ABNetworkDBManager() init",
				Logger.GENERAL_LOG);

		// The import runs at most once per instance; later init calls do nothing.
		if (datasource == null) {
			datasource = new SSIDDataSource(context);
			initializeDBFromJson();
		}
	}

	/**
	 * This function checks if a certain {@link ssid} is in ssid_list json files
	 * dumped in the db
	 * 
	 * @param ssid
	 *            to be searched inside db
	 * @return true if it is, false otherwise
	 */
	public boolean isDradalorWiFiNetwork(String ssid) {
		boolean result = false;

		try {

			// Before init() the data source is null, so the answer is false without any query.
			if (datasource != null) {
				datasource.open();
				result = datasource.isDradalorWiFi(ssid);
				datasource.close();
			}

		} catch (Exception e) {
			Logger.e("ab-engine",
					"ABNetworkDBManager isDradalorWiFiNetwork() Exception: "
							+ e.getLocalizedMessage(), Logger.GENERAL_LOG);

		}

		return result;
	}

	/**
	 * Constructs a string with a json file offered in file {@link fileName}
	 * inside the assets
	 * 
	 * @param fileName
	 *            of the file to be parsed
	 * @param context
	 *            application context where asset is loaded
	 * @return the string loaded from the input file
	 * @throws IOException
	 *             if the asset file can't be found
	 */
	private static String assetJSONFile(String fileName, Context context)
			throws IOException {
		AssetManager manager = context.getResources().getAssets();
		InputStream file = manager.open(fileName);

		byte[] formArray = new byte[file.available()];
		file.read(formArray);
		file.close();

		// The bytes are decoded with the platform default charset.
		return new String(formArray);
	}

	/**
	 * Reads the json file and, if its version is newer than the stored one,
	 * replaces the table content with its values and saves its file version to
	 * shared preferences
	 */
	private void initializeDBFromJson() {
		try {

			Logger.d("ab-engine", "initializeDBFromJson()",
					Logger.DEBUG_LOG);

			Gson gson = new Gson();
			// read from json file
			String ssid_list = assetJSONFile(SSID_JSON_FILE_NAME, context);
			CaligooSsidDescriptor caligooSsid = gson.fromJson(ssid_list,
					CaligooSsidDescriptor.class);

			// get file version from json file
			if (isNewerSsidFileVersion(caligooSsid.getVersion())) {

				// The table is emptied before inserting, so afterwards it holds only the asset's
				// list.
				datasource.open();
				datasource.deleteAll();
				datasource.insertElementToDBFromJSon(caligooSsid.getArray());
				datasource.close();

				// The version is saved only after the table was refilled. If open() throws, it is
				// not saved and the next init retries the import.
				saveSsidFileVersion(caligooSsid.getVersion());

			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("ab-engine", "initializeDBFromJson() Exception --> "
					+ e.getLocalizedMessage(), Logger.GENERAL_LOG);
		}
	}

	
	// BEGIN Shared Preferences management
	/**
	 * Verify if the the current version of the ssid json file is newer than the
	 * current version already stored Null values are considered as 0, meaning
	 * as the older version
	 * 
	 * @param fileVersion
	 *            taken from json file
	 * @return true if it is newer, false otherwise
	 */
	private boolean isNewerSsidFileVersion(String fileVersion) {
		// The versions are compared as numbers, so "10" counts as newer than "2". A null or
		// non-numeric fileVersion makes parsing throw; initializeDBFromJson catches that and skips
		// the update.
		String currentVersion = retrieveSsidFileVersion();

		// null values are considered as zero -> old values
		if (Long.parseLong(currentVersion) < Long.parseLong(fileVersion)) {
			Logger.d("ab-engine",
					"initializeDBFromJson() --> currentVersion("
							+ currentVersion + ") < fileVersion("
							+ fileVersion + ") update db", Logger.DEBUG_LOG);
			return true;
		} else {
			Logger.d("ab-engine",
					"initializeDBFromJson() --> currentVersion("
							+ currentVersion + ") >= fileVersion("
							+ fileVersion + ") don't update db",
					Logger.DEBUG_LOG);
			return false;
		}
	}

	/**
	 * Stores the {@link version} of the json file in shared preferences
	 * 
	 * @param version
	 *            of the file that has to be stored in share preferences
	 */
	private void saveSsidFileVersion(String version) {

		try {
			Logger.d("ab-engine", "saveSsidFileVersion(" + version + ")",
					Logger.DEBUG_LOG);

			SharedPreferences preferences = context.getSharedPreferences(
					DB_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			// store version
			editor.putString(PREFS_SSID_FILE_VERSION_NAME, version);
			// commit() writes synchronously before returning.
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();

			Logger.e("ab-engine",
					"saveSsidFileVersion() error: " + e.getLocalizedMessage(),
					Logger.DEBUG_LOG);
		}

	}

	/**
	 * Retrieve the version of the json-file data stored in the sqlite database
	 * 
	 * @return the version of the json version saved the last JSON update
	 */
	private String retrieveSsidFileVersion() {
		// Falls back to "0" when no version is stored or reading preferences fails.
		String version = CALIGOO_NO_SSID_FILE_VERSION;
		try {
			Logger.d("ab-engine", "retrieveSsidFileVersion()",
					Logger.DEBUG_LOG);

			SharedPreferences preferences = context.getSharedPreferences(
					DB_PREFS_NAME, Context.MODE_PRIVATE);
			version = preferences.getString(PREFS_SSID_FILE_VERSION_NAME, null);

			if (version == null) {
				version = CALIGOO_NO_SSID_FILE_VERSION;
			}
		} catch (Exception e) {
			e.printStackTrace();

			Logger.e("ab-engine", "retrieveSsidFileVersion error: "
					+ e.getLocalizedMessage(), Logger.DEBUG_LOG);
			version = CALIGOO_NO_SSID_FILE_VERSION;
		}

		return version;
	}
	// END Shared Preferences management

}
