package com.dradalor.airbi.storage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dradalor.airbi.util.Logger;

import java.util.ArrayList;

/**
 * This class huddles the access to db and manages caligoo ssid list stored in
 * the android sqlite database
 */
public class SSIDDataSource extends Activity {

	// Database fields
	private SQLiteDatabase database;
	// helps with creating the db and deleting it
	private SSIDDbOpenHelper dbHelper;

	/**
	 * Handles the access to data stored in sqlite database
	 * 
	 * @param context
	 *            of the application
	 */
	public SSIDDataSource(Context context) {
		dbHelper = new SSIDDbOpenHelper(context);
	}

	/**
	 * Wraps getWritableDatabase from standard SQLiteOpenHelper for WiFi
	 * network json db file
	 * 
	 * @throws SQLException
	 *             if open fails for both write/read mode
	 */
	public void open() throws SQLException {
		// Must be called before any insert, delete or query, because database stays null until
		// then.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closes the helper's connection; open() has to be called again before the next use.
		dbHelper.close();
	}

	/**
	 * In this method, the {@link ContentValues} object is used to reduce the
	 * effort in inserting into the table. The return value of the insert
	 * statement is the row id in the database. If it is -1 then the insert
	 * failed
	 * 
	 * @return true if element was stored in correctly in the sqlite database
	 */
	public boolean insertElementToDb() {
		boolean result = false;
		try {

			ContentValues values = new ContentValues();
			// use the tag name in the ContentValues map
			String newElement = "sirac";
			values.put(SSIDDbOpenHelper.NAME_COL, newElement);

			long insertId = database.insert(SSIDDbOpenHelper.TABLE_NAME, null,
					values);
			// insert() returns -1 when the row could not be written.
			if (insertId != -1) {
				Logger.d("ab-engine", "New element record created: "
						+ insertId, Logger.DEBUG_LOG);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			Logger.e("ab-engine", "insertElementToDb() Error !",
					Logger.DEBUG_LOG);
		}

		return result;
	}

	/**
	 * Stores every {@link ssid} of the given ArrayList in the db.
	 * 
	 * @param array
	 *            of SSID taken from JSON file
	 * @return true if every element is stored, false otherwise
	 */
	public boolean insertElementToDBFromJSon(ArrayList<String> array) {
		boolean result = false;
		int totalCount = 0;

		try {
			// An empty list stores nothing and returns true. A null list throws here and is
			// caught, giving false.
			for (String ssid : array) {

				// use the tag name in the ContentValues map
				ContentValues values = new ContentValues();
				values.put(SSIDDbOpenHelper.NAME_COL, ssid);

				// execute insert db query

				if (database.insert(SSIDDbOpenHelper.TABLE_NAME, null, values) != -1) {
					totalCount++;
				} else {
					// Stops at the first failed insert. Rows inserted before it stay, because
					// there is no transaction, and the method returns false.
					return result;
				}

			}

			Logger.d("ab-engine", "insertElementToDBFromJSon() totalCount: "
					+ totalCount, Logger.DEBUG_LOG);

			// every element has been correctly stored
			result = true;

		} catch (Exception e) {
			e.printStackTrace();

			Logger.e("ab-engine", "insertElementToDBFromJSon() Error",
					Logger.DEBUG_LOG);
		}

		return result;
	}

	/**
	 * Deletes all element from ssid db
	 */
	public void deleteAll() {
		Logger.d("ab-engine", "SSIDDataSource deleteAll()", Logger.DEBUG_LOG);
		try {
			// A null where clause deletes every row.
			database.delete(SSIDDbOpenHelper.TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();

			Logger.e("ab-engine", "insertElementToDBFromJSon() Error",
					Logger.DEBUG_LOG);
		}
	}

	/**
	 * Searche for SSID value inside db rows
	 * 
	 * @param ssid
	 *            to be searched
	 * @return true if it is stored in the db, false otherwise
	 */
	public boolean isDradalorWiFi(String ssid) {
		boolean result = false;
		try {
			String countQuery = "SELECT COUNT(*) FROM "
					+ SSIDDbOpenHelper.TABLE_NAME + " WHERE "
					+ SSIDDbOpenHelper.NAME_COL + " = ?";

			// The SSID is bound as a parameter. With SQLite's default binary collation, '='
			// matches exactly and is case-sensitive.
			Cursor cursor = database.rawQuery(countQuery, new String[] { ssid });
			// COUNT(*) always yields exactly one row, so moving to the first row is enough.
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();

			Logger.d("ab-engine", "isDradalorWiFi ssid search = "
					+ ssid + " -- count = " + count, Logger.DEBUG_LOG);

			// Duplicate rows for one SSID still mean a single match.
			if (count >= 1) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			Logger.e("ab-engine", "insertElementToDBFromJSon() Error",
					Logger.DEBUG_LOG);
		}

		return result;
	}

	/**
	 * Counts the number of elements in the db
	 * 
	 * @return number of elements inside ssid db
	 */
	public int numberOfElements() {
		int count = 0;
		try {
			String countQuery = "SELECT COUNT(*) FROM "
					+ SSIDDbOpenHelper.TABLE_NAME;

			Cursor cursor = database.rawQuery(countQuery, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();

			Logger.d("ab-engine", "SSIDDataSource numberOfElements() count: "
					+ count, Logger.DEBUG_LOG);
		} catch (Exception e) {
			e.printStackTrace();

			Logger.e("ab-engine", "insertElementToDBFromJSon() Error",
					Logger.DEBUG_LOG);
		}

		return count;
	}

}
