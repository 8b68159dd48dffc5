/*
 * Launcher activity that sets the library's static configuration for the winter edition, stores
 * those settings as one row of text columns in a StaticParams table, then starts the library's
 * Startup activity and closes itself. The static fields are assigned before Startup is launched,
 * so the library reads these values.
 */
package eu.fenrelix.ds.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import eu.fenrelix.ds.ar.constants.ProjectConstants;
import eu.fenrelix.ds.arlib.Startup;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;
import eu.fenrelix.ds.arlib.db.DBStructure;
import eu.fenrelix.ds.arlib.utils.DBUtils;
import eu.fenrelix.ds.arlib.utils.SignedAppUtils;

public class Main extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set global params
		LibProjectConstants.IS_WINTER_VERSION = true;
		LibProjectConstants.TAG = "DS_WINTER";
		LibProjectConstants.FOLDER_APPLICATION_SDCARD = "/DS_WINTER";
		LibProjectConstants.FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
		LibProjectConstants.SHOW_SUPERSUMMER_DOWNLOAD_BTN_ON_CHANGELOG = ProjectConstants.SHOW_SUPERSUMMER_DOWNLOAD_BTN_ON_CHANGELOG;
		LibProjectConstants.USES_FAKE_POIS = false;
		LibProjectConstants.USES_FIXED_LOCATION = false;
		
		// Assigned before the insert below, which stores this value in the DataBaseVersion column.
		DBStructure.DATABASE_VERSION = ProjectConstants.DATABASE_VERSION;

		SignedAppUtils signedAppUtils = new SignedAppUtils();

		// create a model table for static params
		String sqlTable = "create table StaticParams (IsWinterVersion TEXT, Tag TEXT, "
				+ "FlurryAppId TEXT, ShowSummerDownButton TEXT, "
				+ "UsesFakePois TEXT, UsesFixedLocation TEXT, DataBaseVersion TEXT )";

		DBClass db = new DBClass(getApplicationContext());
		db.OpenDb();

		// On debuggable builds the row is rewritten on every launch, so changed constants are
		// stored without reinstalling.
		boolean isDebuggable = signedAppUtils
				.isDebuggable(getApplicationContext());

		try {
			// if the table has just been created or the app is debuggable,
			// (re)insert the params
			if (DBUtils.CheckAndCreateTable(db, "StaticParams", sqlTable)
					|| isDebuggable) {

				// delete all data
				if (isDebuggable) {
					// Clearing first leaves a single row after the insert, instead of one extra
					// row per launch.
					db.ExecuteUpdate("delete from StaticParams");
				}

				// create insert query
				String query = "insert into StaticParams (";
				query += "IsWinterVersion, Tag, FlurryAppId, ";
				query += "ShowSummerDownButton, UsesFakePois, UsesFixedLocation, DataBaseVersion";
				query += ") values ( ";
				// Booleans are stored as '1' or '0' text, matching the TEXT columns; values must
				// follow the column order listed above.
				query += "'"
						+ (LibProjectConstants.IS_WINTER_VERSION ? "1" : "0")
						+ "',";
				query += "'" + LibProjectConstants.TAG + "',";
				query += "'" + LibProjectConstants.FLURRY_APP_KEY + "',";
				query += "'"
						+ (LibProjectConstants.SHOW_SUPERSUMMER_DOWNLOAD_BTN_ON_CHANGELOG ? "1"
								: "0") + "',";
				query += "'"
						+ (LibProjectConstants.USES_FAKE_POIS ? "1"
								: "0") + "',";
				query += "'"
					+ (LibProjectConstants.USES_FIXED_LOCATION ? "1"
							: "0") + "',";
				query += "'" + DBStructure.DATABASE_VERSION + "'";
				query += ")";
				// insert all params into table
				db.ExecuteUpdate(query);
			}
		} catch (Exception e) {
			// Any database error is printed and swallowed, so startup continues even if the
			// parameters were not stored.
			e.printStackTrace();
		} finally {
			// Runs on success and failure, so the database opened above is always closed before
			// Startup launches.
			db.CloseDb();
		}

		// finally start activities in library
		Intent intent = new Intent(getApplication(), Startup.class);
		startActivity(intent);
		// Finishing removes this activity from the back stack, so Back does not return to it.
		finish();
	}

}
