package com.dradalor.airbi.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradalor.airbi.util.Logger;

/**
 * The OpenHelper class helps with creating the db and deleting it.
 * 
 * This class extends {@link SQLiteOpenHelper}. Is a helper class to manage
 * database creation and version management
 */
public class SSIDDbOpenHelper extends SQLiteOpenHelper {

	/**
	 * The table has no key or unique constraint, so the same name can be stored more than once.
	 */
	public static final String TABLE_NAME = "ssid";
	public static final String NAME_COL = "name";

	// creation statement of the ssid table
	private static final String DATABASE_TABLE_CREATE = "CREATE TABLE "
			+ TABLE_NAME + " (" + NAME_COL + " VARCHAR(50)" + ");";

	private static final String DATABASE_NAME = "ssid.db";
	/**
	 * Raising this makes onUpgrade drop all rows. The version kept in preferences is not reset, so
	 * ABDBManager refills the table only if the asset's version is also newer.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * 
	 * @param context
	 *            of the application
	 */
	public SSIDDbOpenHelper(Context context) {
		// no cursor factory is used
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		Logger.d("ab-engine", "SSIDOpenHelper Constructor !", Logger.DEBUG_LOG);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d("ab-engine", "SSIDOpenHelper onCreate !", Logger.DEBUG_LOG);

		db.execSQL(DATABASE_TABLE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("ab-engine", "LogOpenHelper onUpgrade !", Logger.DEBUG_LOG);

		// Existing rows are discarded, not migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL(DATABASE_TABLE_CREATE);

	}

}
