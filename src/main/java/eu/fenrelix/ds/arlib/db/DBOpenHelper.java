/*
 * Creates and upgrades the SQLite file named in DBStructure. SQLiteOpenHelper calls onCreate for a
 * new file and onUpgrade when DBStructure.DATABASE_VERSION is higher than the stored version.
 * onUpgrade drops every listed table and then runs onCreate again, so a version increase discards
 * all stored rows and restores the seed data.
 */
package eu.fenrelix.ds.arlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.fenrelix.ds.arlib.R;

public class DBOpenHelper extends SQLiteOpenHelper 
{
	
	private Context m_context;
 
	
	public DBOpenHelper(Context context) 
	{
		super(context, DBStructure.DATABASE_NAME, null, DBStructure.DATABASE_VERSION);
		m_context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Only these three CREATE strings run here; the other table definitions in DBStructure are
		// not executed by this class.
		db.execSQL(DBStructure.Point);
		db.execSQL(DBStructure.Config);
		db.execSQL(DBStructure.PointTypeDescription);
		Log.w("DS_AR","carico Configuration");
		
		//Configuration
		String urlWS = m_context.getString(R.string.url_download_poi);
		String urlActivity = m_context.getString(R.string.url_download_activity_poi); 
		
		// Seeds the single configuration row. Both update timestamps start at '0', startup and
		// live updates are off (0), the live update frequency is 30, and the two URLs come from
		// string resources; langCode is left null.
		db.execSQL("insert into Configuration (lastPOIupdate, lastPOIActivityUpdate, urlWS, urlActivityPOI, updateStartUp, liveUpdateEnabled, liveUpdateFrequency, fullPOIUpdateOnNextStartup, fullPOIUpdateOnEachStartup) values ('0','0','"+urlWS+"','"+urlActivity+"',0,0,30,0,0)");
		
		
		//TIPIPUNTO
		
		Log.w("DS_AR","carico PointTypeDescription");
		
		// Point type ids 1 to 18 each get a fixed English description; sort_field stays null.
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (1, 'Lifts')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (2, 'Mountains')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (3, 'Mountain huts')");
		
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (4, 'Ski School')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (5, 'Ski Rent')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (6, 'Sport Shop')");
		
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (7, 'Hotel')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (8, 'Bank/ATM')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (9, 'Bar/Pub')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (10, 'Farmacy')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (11, 'Hospital')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (12, 'Park')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (13, 'Restaurant')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (14, 'Fuel Pump')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (15, 'Super Market')");
		
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (16, 'Information')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (17, 'Police')");
		db.execSQL("insert into PointTypeDescription (id_pointtype, description) values (18, 'Church')");
		
		
	}
	
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.w("DS_AR", "***************************************************");
		Log.w("DS_AR", "CAMBIATA VERSIONE DATABASE: DROPPO E RICREO TABELLE");
		Log.w("DS_AR", "***************************************************");
		
		int i;
		
		
		
		// IF EXISTS keeps the drop from failing for tables an older version never had. Every table
		// must be gone before onCreate, because its plain "create table" fails on a table that
		// still exists.
		for(i=0;i<DBStructure.ElencoTabelle.length;i++)
			db.execSQL("DROP TABLE IF EXISTS " + DBStructure.ElencoTabelle[i]);

		onCreate(db);
	}

}
