/*
 * Holds the schema as constants: the database name and version, one CREATE TABLE string per table,
 * and the list of tables dropped on upgrade. DBOpenHelper passes the name and version to
 * SQLiteOpenHelper and runs these strings. Most columns are TEXT, including coordinates and
 * altitude. Activities keeps each translatable field three times with _it, _en and _de suffixes,
 * and the Activity* tables link one activity to many valleys, lifts, heartbeats, categories,
 * contacts and targets.
 */
package eu.fenrelix.ds.arlib.db;

public class DBStructure
{
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing file, which drops
	 * and recreates the tables. The field is not final, so DBOpenHelper uses whatever value it
	 * holds when the helper is constructed.
	 */
	public static int DATABASE_VERSION = 4;
	public static final String DATABASE_NAME = "DSPOI";
	

	//punti di interesse
	public static final String Point = "create table Point ( id_point INTEGER not null PRIMARY KEY , latitude TEXT, longitude TEXT , altitude TEXT , title TEXT , descr TEXT , id_lifttype INTEGER , lifttype TEXT , skiarea TEXT , status TEXT , imgdetail TEXT , id_pointtype INTEGER , percAltitude TEXT, mapcode TEXT, biketransport TEXT)";
	
	//parametri per la configuterazione (url,....)
	public static final String Config = "create table Configuration ( lastPOIupdate TEXT, lastPOIActivityUpdate TEXT,  urlWS TEXT, urlActivityPOI TEXT, updateStartUp INTEGER,  liveUpdateEnabled INTEGER,  liveUpdateFrequency INTEGER,  fullPOIUpdateOnNextStartup INTEGER,  fullPOIUpdateOnEachStartup INTEGER, langCode TEXT)";
	
	//tipi di punto
	public static final String PointTypeDescription = "create table PointTypeDescription ( id_pointtype INTEGER not null PRIMARY KEY , description TEXT,  sort_field INTEGER)";
	
	/**
	 * Every column, including the flags and DataBaseVersion, is TEXT, so the values are stored and
	 * read back as strings.
	 */
	public static final String StaticParams = "create table StaticParams (IsWinterVersion TEXT, Tag TEXT, FlurryAppId TEXT, ShowSummerDownButton TEXT, UsesFakePois TEXT, UsesFixedLocation TEXT, DataBaseVersion TEXT )";
	
	//attività
	public static final String Activities = "create table Activities ( activity_id INTEGER not null PRIMARY KEY , "+
											" title_it TEXT, "+
											" title_en TEXT, "+
											" title_de TEXT, "+
											" arrivalplace_it TEXT, "+
											" arrivalplace_en TEXT, "+
											" arrivalplace_de TEXT,"+
											"\t  subtitle_it TEXT, "+
											"\t  subtitle_en TEXT, "+
											" subtitle_de TEXT, "+
											" objtype TEXT, "+
											" description_it TEXT,"+
											"\t  description_en TEXT, "+
											" description_de TEXT, "+
											" durationtime_it TEXT, "+
											" durationtime_en TEXT, "+
											" durationtime_de TEXT, "+
											" difficulty_it TEXT, "+
											" difficulty_en TEXT, "+
											" difficulty_de TEXT, "+
											" equipment_it TEXT,"+
											"\t  equipment_en TEXT, "+
											" equipment_de TEXT, "+
											" openingtimes_it TEXT,"+"\t openingtimes_en TEXT, "+
											" openingtimes_de TEXT, "+
											" date_from TEXT, "+
											" date_to TEXT, "+
											" lat TEXT, "+
											" lon TEXT, "+
											" ele TEXT, "+
											" altdiff_it TEXT, "+
											" altdiff_en TEXT, "+
											" altdiff_de TEXT, "+
											" image1 TEXT, "+
											" image2 TEXT, "+
											" image3 TEXT, "+
											" other_it TEXT, "+
											" other_en TEXT, "+
											" other_de TEXT ) ";
	
	/**
	 * Valleys, Targets and Heartbeats use a text code as the key, while Categories and Contacts
	 * use an integer id. The three name columns carry the it, en and de labels.
	 */
	public static final String Valleys		  = "create table Valleys ( valley_code TEXT not null PRIMARY KEY , "+
												" nameit TEXT,"+
												" nameen TEXT,"+
												" namede TEXT)";
	public static final String Targets		  = "create table Targets ( target_code TEXT not null PRIMARY KEY , "+
												" nameit TEXT,"+
												" nameen TEXT,"+
												" namede TEXT)";
	public static final String Heartbeats	  = "create table Heartbeats ( heartbeat_code TEXT not null PRIMARY KEY , "+
												" nameit TEXT,"+
												" nameen TEXT,"+
												" namede TEXT)";
	public static final String Categories	  = "create table Categories ( category_id INTEGER not null PRIMARY KEY , "+
												" nameit TEXT,"+
												" nameen TEXT,"+
												" namede TEXT)";
	
	/**
	 * Holds the address and contact details without a name column; a contact is reached from an
	 * activity only through ActivityContact.
	 */
	public static final String Contacts		  = "create table Contacts ( contact_id INTEGER not null PRIMARY KEY , "+
												" prov TEXT, "+
												" street_nr TEXT, "+
												" zip TEXT, "+
												" city TEXT, "+
												" phone TEXT,"+
												" fax TEXT, "+
												" email TEXT, "+
												" website TEXT)";
	
	/**
	 * The composite key allows each (activity, valley) pair once, so "insert or replace" with a
	 * repeated pair overwrites it rather than failing. valley_code is TEXT, like
	 * Valleys.valley_code.
	 */
	public static final String ActivityValley 		= "create table ActivityValley ( activity_id INTEGER not null , "+
													  " valley_code TEXT not null , "+
														" PRIMARY KEY (activity_id, valley_code))";
	
	/**
	 * None of these link tables declares foreign keys, so a row may refer to an activity, lift or
	 * other id that has no matching row.
	 */
	public static final String ActivityLift 	= "create table ActivityLift ( activity_id INTEGER not null , "+
											  " lift_id INTEGER not null , "+
												" PRIMARY KEY (activity_id, lift_id))";
	
	public static final String ActivityHeartbeat 	= "create table ActivityHeartbeat ( activity_id INTEGER not null , "+
													  " heartbeat_code TEXT not null , "+
														" PRIMARY KEY (activity_id, heartbeat_code))";
	
	public static final String ActivityCategory 	= "create table ActivityCategory ( activity_id INTEGER not null , "+
													  " category_id INTEGER not null , "+
														" PRIMARY KEY (activity_id, category_id))";
	
	public static final String ActivityContact  = "create table ActivityContact ( activity_id INTEGER not null , "+
													  " contact_id INTEGER not null , "+
														" PRIMARY KEY (activity_id, contact_id))";
	
	public static final String ActivityTarget 	= "create table ActivityTarget ( activity_id INTEGER not null , "+
													  " target_code TEXT not null , "+
														" PRIMARY KEY (activity_id, target_code))";
	
	
	/**
	 * onUpgrade drops exactly these names. A new table whose CREATE string is run by onCreate must
	 * be added here; otherwise it survives an upgrade and its create statement then fails.
	 */
	public static final String[] ElencoTabelle = 
		{
			//tabelle droppate e ricreate al cambio di versione del database
			"Point",
			"Configuration",
			"PointTypeDescription",
			"StaticParams",
			"Activities",
			"Valleys",
			"Targets",
			"Heartbeats", 
			"Categories",
			"Contacts",
			"ActivityValley",
			"ActivityLift",
			"ActivityHeartbeat",
			"ActivityCategory",
			"ActivityContact",
			"ActivityTarget"
		};
}
