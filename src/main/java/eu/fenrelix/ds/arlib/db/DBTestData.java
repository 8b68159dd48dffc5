/*
 * Loads a fixed sample data set into the activity tables: one activity with id 5, and the lookup
 * rows it links to. LoadSampleData opens the database, runs every statement inside one
 * transaction, empties each table before inserting its rows with "insert or replace", and closes
 * the database at the end. Because the database is already open, EmptyTable does not open or close
 * it, so all statements share the one transaction.
 */
package eu.fenrelix.ds.arlib.db;

public class DBTestData 
{
	/**
	 * Supplied by the caller; every statement below goes through it.
	 */
	DBClass db;
	
	public DBTestData(DBClass _db)
	{
		db = _db;
	}
	
	public void LoadSampleData()
	{
		String query = "";
		
		
		// Must come before getDatabase(), which returns null until the first open.
		db.OpenDb();
		
		try
		{
			// Statements that follow commit together at endTransaction only if
			// setTransactionSuccessful has run; otherwise they are all rolled back.
			db.getDatabase().beginTransaction();
			
			//categories
			db.EmptyTable("categories");
			// Category ids run from 203749 to 203756; all three language columns carry the label.
			query = "insert or replace into categories (category_id, nameit, nameen, namede) values (203749,'sentieri','trails','wanderwege')";
			// ExecuteUpdate returns false on an SQLException instead of throwing, and the result
			// is ignored here. A failed insert therefore neither stops the loading nor prevents
			// the commit.
			db.ExecuteUpdate(query);
			query = "insert or replace into categories (category_id, nameit, nameen, namede) values (203750,'family & fun','family & fun','family & fun')";
			db.ExecuteUpdate(query);
			query = "insert or replace into categories (category_id, nameit, nameen, namede) values (203751,'hike, trek & climb','hike, trek & climb','hike, trek & climb')";
			db.ExecuteUpdate(query);
			query = "insert or replace into categories (category_id, nameit, nameen, namede) values (203752,'sport & wellness','sport & wellness','sport & wellness')";
			db.ExecuteUpdate(query);
			query = "insert or replace into categories (category_id, nameit, nameen, namede) values (203753,'bike','bike','bike')";
			db.ExecuteUpdate(query);
			query = "insert or replace into categories (category_id, nameit, nameen, namede) values (203754,'gusto','gusto','gusto')";
			db.ExecuteUpdate(query);
			query = "insert or replace into categories (category_id, nameit, nameen, namede) values (203755,'history','history','history')";
			db.ExecuteUpdate(query);
			query = "insert or replace into categories (category_id, nameit, nameen, namede) values (203756,'emotion tour','emotion tour','emotion tour')";
			db.ExecuteUpdate(query);
			
			//heartbeats
			db.EmptyTable("heartbeats");
			query = "insert or replace into heartbeats (heartbeat_code, nameit, nameen, namede) values ('slow','battito lento','slow heartbeat','niedriger puls')";
			db.ExecuteUpdate(query);
			query = "insert or replace into heartbeats (heartbeat_code, nameit, nameen, namede) values ('medium','battito medio','medium heartbeat','mittlerer puls')";
			db.ExecuteUpdate(query);
			query = "insert or replace into heartbeats (heartbeat_code, nameit, nameen, namede) values ('high','battito alto','fast heartbeat','hoher puls')";
			db.ExecuteUpdate(query);
					
			//targets
			db.EmptyTable("targets");
			query = "insert or replace into targets (target_code, nameit, nameen, namede) values ('young','per i giovani','for youngster','fur youngsters')";
			db.ExecuteUpdate(query);
			query = "insert or replace into targets (target_code, nameit, nameen, namede) values ('family','per le famiglie','for families','fur familien')";
			db.ExecuteUpdate(query);
			query = "insert or replace into targets (target_code, nameit, nameen, namede) values ('sport','per gli sportivi','for sports enthusiasts','per sportler')";
			db.ExecuteUpdate(query);
			query = "insert or replace into targets (target_code, nameit, nameen, namede) values ('mountain','per gli appassionati','for mountain lovers','fur bergfex')";
			db.ExecuteUpdate(query);
			
			//Contacts
			db.EmptyTable("Contacts");
			// fax is not in the column list, so it is stored as null.
			query = "insert or replace into Contacts (contact_id, prov, street_nr, zip, city, phone, email, website ) values (1,'Belluno','Via zzz','12345','Alleghe','+39 0000 111111','info@skiarea.example','www.skiarea.example')";
			db.ExecuteUpdate(query);
			query = "insert or replace into Contacts (contact_id, prov, street_nr, zip, city, phone, email, website ) values (2,'Bolzano','Via xxx','67890','Bolzano','+39 000 222222','info@town.example','www.town.example')";
			db.ExecuteUpdate(query);
			
			//Valleys
			db.EmptyTable("Valleys");
			// valley_code is a TEXT column, so SQLite's column affinity stores the numeric 100 as
			// '100'. ActivityValley.valley_code is TEXT too, so the link row's 100 becomes '100'
			// as well and the two match.
			query = "insert or replace into Valleys  (valley_code, nameit, nameen, namede) values (100,'Val Bisagno','Bisagno Valley','Bisagnental')";
			db.ExecuteUpdate(query);
			query = "insert or replace into Valleys  (valley_code, nameit, nameen, namede) values (200,'Plan de Corones','Plan de Corones','Kronplatz')";
			db.ExecuteUpdate(query);
			query = "insert or replace into Valleys  (valley_code, nameit, nameen, namede) values (300,'Gardena - Alpe di Siusi','Gardena - Alp of Siusi','Gardena - Seiser Alm')";
			db.ExecuteUpdate(query);
			query = "insert or replace into Valleys  (valley_code, nameit, nameen, namede) values (500,'Val di Fassa / Carezza','Valley of Fassa / Carezza','Fassatal / Carezza')";
			db.ExecuteUpdate(query);
			
			//Activities
			db.EmptyTable("Activities");
			
			query = "insert or replace into Activities ";
			// Lists 40 columns, which the value list below must match one to one and in order.
			query += "(activity_id, title_it, title_en, title_de, arrivalplace_it, arrivalplace_en, arrivalplace_de, subtitle_it , subtitle_en, subtitle_de, objtype, description_it, description_en, description_de, durationtime_it, durationtime_en, durationtime_de, difficulty_it, difficulty_en, difficulty_de, equipment_it, equipment_en, equipment_de,  openingtimes_it ,\t openingtimes_en, openingtimes_de, date_from, date_to, lat, lon, ele, altdiff_it, altdiff_en, altdiff_de, image1, image2, image3, other_it, other_en, other_de ";
			query += ") values (";
			// Apostrophes inside the text literals are doubled ('') as SQL escaping. image2,
			// image3 and the three other_* columns get empty strings.
			query += "5, 'Ascesa in MTB', 'Uphill in MTB', 'Uphill mit Fahrad', 'Davagna','Davagna','Davagna','una bella pedalata','a beautiful ride','eine schone Rennen','Activity','con la tua bici, fai questa bella salita senza mettere il piede a terra, ci sono molti modi per farlo ricordati di cercare sempre la linea migliore, tieni il busto in avanti e se possibile mantieni una pedalata rotonda. se la ruota posteriore dovesse iniziare a slittare per la pendenza ed il terreno sdrucciolevole, sposta leggermente il peso verso il posteriore ma fai attenzione poiche'' la ruota anteriore potrebbe cosi'' sollevarsi facendoti perdere direzionalita''. insomma \ufffd tutto un gioco di equilibrio e qui chiudo.','with your nice bike, ride this hill by placing no feet on the ground','mit dem Fahrrad, machen diese schnen Hgel, ohne den Fur auf den Boden','circa 2 ore', 'about 2 hours', '2 stunden circa','medio/alta','medium/high','Durchs','la tua bici','your bike','sein Fahrrad','dall''alba','since dawn','seit dem Morgengrauen','2014-05-01','2014-09-30','44.436694','8.951667','285','1300 metri','1300 metres','1300 Metern','http://images.example/images/dettagli/dolomiti.JPG','','','','','')";
			
			db.ExecuteUpdate(query);
			
			
			//ActivityCategory
			db.EmptyTable("ActivityCategory");
			
			// Activity 5 is linked to category 203753, contact 2, heartbeat 'high', lifts 4 and 6,
			// target 'sport' and valley 100.
			query = "insert or replace into ActivityCategory(activity_id, category_id) values (5,203753) ";
			db.ExecuteUpdate(query);
			
			
			//ActivityContact
			db.EmptyTable("ActivityContact");
			
			query = "insert or replace into ActivityContact(activity_id, contact_id) values (5,2) ";
			db.ExecuteUpdate(query);
			
			//ActivityHeartbeat
			db.EmptyTable("ActivityHeartbeat");
			
			query = "insert or replace into ActivityHeartbeat(activity_id, heartbeat_code) values (5,'high') ";
			db.ExecuteUpdate(query);
			
			//ActivityLift
			db.EmptyTable("ActivityLift");
			
			// (5,4) and (5,6) are distinct composite keys, so both lift rows are kept.
			query = "insert or replace into ActivityLift(activity_id, lift_id) values (5,4) ";
			db.ExecuteUpdate(query);
			query = "insert or replace into ActivityLift(activity_id, lift_id) values (5,6) ";
			db.ExecuteUpdate(query);
			
			//ActivityTarget
			db.EmptyTable("ActivityTarget");
			
			query = "insert or replace into ActivityTarget(activity_id, target_code) values (5,'sport') ";
			db.ExecuteUpdate(query);
			
			//ActivityValley
			db.EmptyTable("ActivityValley");
			
			query = "insert or replace into ActivityValley(activity_id, valley_code) values (5,100) ";
			db.ExecuteUpdate(query);
			
			// Reached only when nothing above threw, which marks the transaction for commit.
			db.getDatabase().setTransactionSuccessful();
		}
		catch(Exception ex)
		{
			// An exception thrown outside ExecuteUpdate, for example by EmptyTable's delete, skips
			// setTransactionSuccessful, so endTransaction rolls back every statement.
			ex.printStackTrace();
		}
		finally
		{
			// The transaction is ended, committing or rolling back, while the connection is still
			// open, and only then is the database closed.
			db.getDatabase().endTransaction();
			db.CloseDb();
		}
	}
}
