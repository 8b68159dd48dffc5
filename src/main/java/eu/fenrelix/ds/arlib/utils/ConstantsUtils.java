/*
 * Reloads app-wide settings from the first row of the StaticParams table into static fields of
 * `LibProjectConstants` and `DBStructure`. The database is opened first and always closed in
 * `finally`. An exception stops the copy midway and is only logged, so fields assigned before the
 * failing one keep their new values while later ones keep their old values.
 */
package eu.fenrelix.ds.arlib.utils;

import android.util.Log;

import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;
import eu.fenrelix.ds.arlib.db.DBStructure;

import java.util.ArrayList;
import java.util.Hashtable;

public class ConstantsUtils { 
	public void ricaricaStaticConstants(DBClass _db) {
		try {
			_db.OpenDb();			
			ArrayList<Hashtable<String, String>> arr = _db.ExecuteQuery("select * from StaticParams");
			// An empty table leaves every field unchanged.
			if (arr.size()>0) {
				MyLog.d(LibProjectConstants.TAG, "recupero var statiche");
				// Flags become true only when the text is exactly "1"; a missing row or column
				// gives other text and so false.
				LibProjectConstants.IS_WINTER_VERSION = DBUtils.getValue(arr, 0,"IsWinterVersion").equals("1");
				// From here on, log lines use the tag read from the table.
				LibProjectConstants.TAG = DBUtils.getValue(arr, 0, "Tag");
				LibProjectConstants.FOLDER_APPLICATION_SDCARD = "/"+DBUtils.getValue(arr, 0, "Tag");
				LibProjectConstants.FLURRY_APP_KEY = DBUtils.getValue(arr, 0, "FlurryAppId");				
				LibProjectConstants.SHOW_SUPERSUMMER_DOWNLOAD_BTN_ON_CHANGELOG = DBUtils.getValue(arr, 0, "ShowSummerDownButton").equals("1");
				LibProjectConstants.USES_FAKE_POIS = DBUtils.getValue(arr, 0, "UsesFakePois").equals("1");
				LibProjectConstants.USES_FIXED_LOCATION = DBUtils.getValue(arr, 0, "UsesFixedLocation").equals("1");
				// `Integer.valueOf` throws on non-numeric text, and the `catch` below logs that.
				DBStructure.DATABASE_VERSION = Integer.valueOf(DBUtils.getValue(arr, 0, "DataBaseVersion"));
			}			
		} catch (Exception e) {
			if (e != null) 
				if (e.getMessage() != null)
					Log.e(LibProjectConstants.TAG, e.getMessage());
		} finally {		
			if (!(_db==null)) 
				try {
					_db.CloseDb();
				} catch (Exception e) {
					if (e != null) 
						if (e.getMessage() != null)
							Log.e(LibProjectConstants.TAG, e.getMessage());
				}
		}
	}
}
