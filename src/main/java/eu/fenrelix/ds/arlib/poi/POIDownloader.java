/*
 * Loads points of interest from two feeds and stores the results. An XML feed of points and point
 * types is parsed into in-memory vectors, with each point carrying a prebuilt SQL insert string. A
 * JSON activity feed goes straight into the database: tables are emptied, fixed lookup rows are
 * seeded, and categories, regions, lifts, places and activities are written. Each HTTP entry point
 * opens the connection and hands the response stream to a stream overload, which parses it and
 * closes the stream. The highest altitude seen and the point vectors live on the instance and
 * build up across XML loads. Relative altitude percentages are computed only once a load has
 * finished parsing.
 */
package eu.fenrelix.ds.arlib.poi;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;

import eu.fenrelix.arlib.beans.BeanLocation;
import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.arlib.utils.ImageUtils;
import eu.fenrelix.ds.arlib.R;
import eu.fenrelix.ds.arlib.beans.POIRefreshResultBean;
import eu.fenrelix.ds.arlib.beans.POITypeBean;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;
import eu.fenrelix.ds.arlib.utils.MyLog;
import eu.fenrelix.ds.arlib.utils.StorageUtils;

import it.cap.java.CapTimer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance keeps the results of every XML load it performs, because the vectors and the
 * altitude maximum are only added to and never reset.
 */
public class POIDownloader 
{
   /**
    * Running maximum of every Altitude element parsed by this instance. It starts at 0.0 and only
    * grows, so percentages are always relative to the largest altitude seen so far, not only in
    * the current load.
    */
   private double highestAltitude = 0.0;
   /**
    * Gets one bean at each closing Point tag. Nothing here clears it, so a second LoadPOIVectors
    * call appends to the points of the first.
    */
   private Vector<POIBean> vecPOI = new Vector<POIBean>();
   private Vector<POIBean> vecActivityPOI = new Vector<POIBean>();
   /**
    * Gets one bean at each closing Type tag and, like the point vector, grows across loads.
    */
   private Vector<POITypeBean> vecPOITypes = new Vector<POITypeBean>();
   /**
    * Text of the last Version element parsed. It stays empty until a feed containing one has been
    * loaded.
    */
   private String POIVersion = "";
   
   /**
    * Needed only to reach the application assets when category icons are loaded in offline mode.
    */
   Context ctx;
   
   public POIDownloader(Context context)
   {
	   ctx = context;
   }
   
	public String getPOIVersion()
	{
		return POIVersion;
	}
	
	/**
	 * Enumerates the live vector, so it sees every point added by all loads so far.
	 */
	public Enumeration<POIBean> getPOIs()
	{
		return vecPOI.elements();
	}
	
	public Enumeration<POITypeBean> getPOITypes()
	{
		return vecPOITypes.elements();
	}
	
	/**
	 * Sends a GET for the XML feed, passing lastVersion as a query parameter. On HTTP 200 the
	 * stream parser's result replaces ret entirely; any other status gives a failed result with
	 * message "ko" and zero points.
	 */
	public POIRefreshResultBean LoadPOIVectors(String address,String lastVersion)
	{
		POIRefreshResultBean ret = new POIRefreshResultBean();
		ret.setResultOK(true);
		ret.setResultMessage("ok");
		
		HttpURLConnection httpconn = null;
		try
		{
            // The parameter is appended with a literal "?", so address must not already carry a
            // query string. For example, lastVersion "12" yields address + "?version=12".
            URL url = new URL(address + "?version="+lastVersion);
            httpconn = (HttpURLConnection) url.openConnection();
            httpconn.setDoInput(true);
            httpconn.setDoOutput(false);
            httpconn.connect();
            MyLog.d("LoadPOIVectors - connesso ");
            if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) 
            {       	
            	// The stream overload closes this input stream in its finally block before the
            	// connection is disconnected below.
            	ret = LoadPOIVectors(httpconn.getInputStream());
            }
            else
            {
            	ret.setResultOK(false);
        		ret.setResultMessage("ko");
        		ret.setReceivedPOIs(0);
            }
		}
		catch(Exception ex)
		{
			// Exception.getMessage may be null, and in that case the result message is null too.
			ret.setResultOK(false);
			ret.setResultMessage(ex.getMessage());
			ret.setReceivedPOIs(0);
		}
		finally
		{
            // Runs on success, on a bad status and on an exception, so the connection is released
            // on every path.
            if (httpconn != null)
            	httpconn.disconnect();
		}
		
		return ret;
	}

	/**
	 * Walks the XML with a pull parser, keeping the latest text of each child element in locals.
	 * At each closing Point or Type tag it builds a bean from those locals. After the document
	 * ends it fills in relative altitudes for all stored points.
	 */
	public POIRefreshResultBean LoadPOIVectors(InputStream inputStream)
	{
		POIRefreshResultBean ret = new POIRefreshResultBean();
		ret.setResultOK(true);    
		ret.setResultMessage("ok");
		
		try
		{
			MyLog.d("LoadPOIVectors - inizio ");
			// Create a new XML parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser parser = factory.newPullParser();

			// No charset is given, so the reader uses the platform default charset. The log line
			// records which one was picked.
			InputStreamReader isr = new InputStreamReader(inputStream);
			MyLog.d(LibProjectConstants.TAG, "Encoding: " + isr.getEncoding());
			parser.setInput(isr);

			boolean parsing = true;
			
			// POI data
			String curText = "";
			// These locals are not reset when a new Point starts. A Point that lacks a child
			// element therefore carries over the value from the previous Point.
			String Id_Point = "";
			double lat = -1;
			double lon = -1;
			double alt = 0;
			String title = "";
			String descr = "";
			int Id_LiftType = 0;
			String LiftType = "";
			String SkiArea = "";
			String Status = "";
			String ImgDetail = "";
			int Id_PointType = 0;
			
			// Column prefix of the per-point insert. The values part ends with the literal token
			// "<perc>" where percaltitude goes, because the percentage is only known after the
			// whole feed is parsed; this method leaves the token in place.
			String fixedQuery = "insert into Point ( id_point, latitude, longitude, altitude, title, descr, id_lifttype, lifttype, skiarea, status, imgdetail, id_pointtype, percaltitude) values (";
			int Id_Type = 0;
			String DescType = "";
			// Kept as a string and defaulting to "0" for types that have no Ordinamento element.
			String Ordinamento = "0";
			POIBean poi = null;
			POITypeBean poiType = null;
			MyLog.d("LoadPOIVectors - pronto parsing ");
			// Exits only on END_DOCUMENT or when an exception jumps to the catch block.
			while (parsing) 
			{
				int  eventType = parser.next();
				switch (eventType) 
				{
					case XmlPullParser.END_DOCUMENT:
						parsing = false;
						break;
					case XmlPullParser.START_TAG:
						String startTagName = parser.getName();
						// Only Point and Type open a new bean. All other start tags are ignored,
						// and their values are picked up at their end tags.
						if (startTagName.equals("Point")) 
						{
							poi = new POIBean();
						}
						else if (startTagName.equals("Type")) 
						{
							poiType = new POITypeBean();
						}
						break;
					case XmlPullParser.TEXT:
					case XmlPullParser.CDSECT:
						curText = parser.getText();
						break;
					case XmlPullParser.END_TAG:
						String endTagName = parser.getName();
						// Child end tags come before the closing Point tag, so every local already
						// holds this point's values when the bean is built here.
						if (endTagName.equals("Point")) 
						{
							poi.setIdPoint(Id_Point);
							BeanLocation loc = new BeanLocation();
							loc.setAltitude(alt);
							loc.setLongitude(lon);
							loc.setLatitude(lat);
							// Stores radians and the sine and cosine of latitude beside the
							// degrees. For example, latitude 46.5 gives 0.8116 rad, with sine
							// 0.7254 and cosine 0.6884.
							loc.setLatitudeInRadians(Math.toRadians(loc.getLatitude()));
							loc.setLongitudeInRadians(Math.toRadians(loc.getLongitude()));
							loc.setSinLatitudeInRadians(
									Math.sin(loc.getLatitudeInRadians()));
							loc.setCosLatitudeInRadians(
									Math.cos(loc.getLatitudeInRadians()));
							poi.setLocation(loc);
							poi.setTitle(title);
							poi.setDescr(descr);
							poi.setIdLiftType(Id_LiftType);
							poi.setLiftType(LiftType);
							poi.setSkiArea(SkiArea);
							// Only the bean gets the lowercased status; the SQL string below keeps
							// the original case. For example, "OPEN" becomes "open" in the bean
							// but stays 'OPEN' in the query.
							poi.setStatus(Status.toLowerCase());
							poi.setImgDetail(ImgDetail);
							poi.setIdPointType(Id_PointType);
							// A placeholder until adjustPercAltitude runs after the parse loop.
							poi.setPercAltitude(0);
							String query;
							// Id_Point must be numeric: sqlInteger throws on anything else, and
							// that ends the whole parse in the catch block. Text values have their
							// single quotes doubled, so Col d'Ors becomes 'Col d''Ors'.
							// Coordinates are written as quoted double strings.
							query = sqlInteger(Id_Point) + ",'"+lat+"','"+lon+"','"+alt+"','"+title.replace("'", "''")+"','"+descr.replace("'", "''")+"',"+Id_LiftType+",'"+LiftType.replace("'", "''")+"','"+SkiArea.replace("'", "''")+"','"+Status.replace("'", "''")+"','"+ImgDetail.replace("'", "''")+"',"+Id_PointType+",<perc>)";
							poi.setQuery4Insert(fixedQuery+query);
							// Added before percentages exist, which is why adjustPercAltitude must
							// run over the whole vector after the loop.
							vecPOI.add(poi);

						} 
						else if (endTagName.equals("Type")) 
						{
							// Type values are also left unchanged between types, so a type missing
							// DescType reuses the previous type's description.
							poiType.setIdType(Id_Type);
							poiType.setDescription(DescType);
							poiType.setOrdinamento(Ordinamento);
							vecPOITypes.add(poiType);

						} 
						else if (endTagName.equals("Version")) 
							POIVersion = curText;
						else if (endTagName.equals("Id_Point"))
							Id_Point = curText.trim();
						else if (endTagName.equals("Latitude"))
							lat = Double.parseDouble(curText.replace(',', '.'));
						else if (endTagName.equals("Longitude"))
							lon = Double.parseDouble(curText.replace(',', '.'));
						else if (endTagName.equals("Altitude"))
						{
							// Only Altitude values update the running maximum. Latitude and
							// longitude have no effect on it.
							alt = Double.parseDouble(curText.replace(',', '.'));
							
							// Uses a strict comparison, so the maximum stays at 0.0 while every
							// altitude is zero or negative.
							if (alt>highestAltitude)
								highestAltitude = alt;
							
						}
						else if (endTagName.equals("Title"))
							title = curText;
						else if (endTagName.equals("Descr"))
							descr = curText;
						else if (endTagName.equals("Id_LiftType"))
							Id_LiftType = Integer.parseInt(curText);
						else if (endTagName.equals("LiftType"))
							LiftType = curText;
						else if (endTagName.equals("SkiArea"))
							SkiArea = curText;
						else if (endTagName.equals("Status"))
							Status = curText;
						else if (endTagName.equals("ImgDetail"))
							ImgDetail = curText;
						else if (endTagName.equals("Id_PointType"))
							Id_PointType = Integer.parseInt(curText);
						else if (endTagName.equals("Id_Type"))
							Id_Type = Integer.parseInt(curText);
						else if (endTagName.equals("DescType"))
							DescType = curText;
						else if (endTagName.equals("ImgIcon"))
						{
							// type icons are ignored
						}
						else if (endTagName.equals("Ordinamento"))
							Ordinamento = curText;
						// The Integer.parseInt branches above do not trim, unlike Id_Point.
						// Surrounding whitespace therefore throws and ends the parse.
						break;
				}
			}
			MyLog.d("LoadPOIVectors - fatto parsing ");
			// Percentages are recomputed for every stored point, including points from earlier
			// loads, against the current maximum.
			adjustPercAltitude(vecPOI);
			MyLog.d("LoadPOIVectors - calcolata perc altitude");
		}
		catch(Exception ex)
		{
			// Points added before the failure stay in the vector. Only the result is marked as
			// failed, with zero received points.
			MyLog.d("Error in LoadPOIVectors: " + ex.getMessage());
			ret.setResultOK(false);
			ret.setResultMessage(ex.getMessage());
			ret.setReceivedPOIs(0);
		}
		finally
		{
			try
			{
				// The caller's stream is always closed here, so it cannot be reused after this
				// call.
				inputStream.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Fetches the JSON activity feed with a plain GET and no version parameter. It always uses
	 * online mode, so category icons are downloaded rather than read from assets.
	 */
	public POIRefreshResultBean LoadPOIActivityVectors(DBClass db,String address)
	{
		POIRefreshResultBean ret = new POIRefreshResultBean();
		ret.setResultOK(true);
		ret.setResultMessage("ok");
		
		HttpURLConnection httpconn = null;
		try
		{
            URL url = new URL(address);
            httpconn = (HttpURLConnection) url.openConnection();
            httpconn.setDoInput(true);
            httpconn.setDoOutput(false);
            httpconn.connect();
            MyLog.d("LoadPOIActivityVectors - connesso ");
            if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) 
            {       	
            	// The stream overload reads and closes this stream before the connection is
            	// disconnected in the finally block.
            	ret = LoadPOIActivityVectors(db,httpconn.getInputStream(),false);
            }
            else
            {
            	ret.setResultOK(false);
        		ret.setResultMessage("ko");
        		ret.setReceivedPOIs(0);
            }
		}
		catch(Exception ex)
		{
			ret.setResultOK(false);
			ret.setResultMessage(ex.getMessage());
			ret.setReceivedPOIs(0);
		}
		finally
		{
            if (httpconn != null)
            	httpconn.disconnect();
		}
		
		return ret;
	}

	/**
	 * Imports the whole activity feed into the database in a fixed order. It empties the tables,
	 * seeds heartbeats and targets, then writes categories with their icons, valleys, lift
	 * bike-transport data, places and finally activities. Each step after the first failed write
	 * is skipped, while any JSON or parse error jumps straight to the catch block. When isoffline
	 * is true, icons come from the app assets instead of their URLs.
	 */
	public POIRefreshResultBean LoadPOIActivityVectors(DBClass db,InputStream inputStream,boolean isoffline)
	{
		POIRefreshResultBean ret = new POIRefreshResultBean();
		ret.setResultOK(true);
		ret.setResultMessage("ok");
		
		try
		{
			int numRecords = 0;
			MyLog.d("LoadPOIActivityVectors - inizio ");
	        // The whole response is read into memory before parsing. readLine drops line breaks,
	        // which JSON tolerates because they only separate tokens.
	        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
	        StringBuffer sBuf = new StringBuffer();

	        String strLine = "";
	        while ((strLine = br.readLine()) != null)  {
	            sBuf.append(strLine);
	                }
	        
	        // the whole content is buffered, the stream is no longer needed
	        br.close();
	        try
			{
				inputStream.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
	        
	        JSONObject jObj = null;
	        // Parsing happens before any table is emptied, so a malformed document leaves the
	        // database untouched.
	        jObj = new JSONObject(sBuf.toString());

	        // clear buffers to liberate memory
	        sBuf.delete(0, sBuf.length());
	        sBuf = null;
	        // The raw text is dropped once the parsed object exists, so only the parsed tree stays
	        // in memory during the database work.
	        System.gc();
		
			// From this point the old contents are gone. A failure later leaves these tables
			// holding only the rows written before it.
			db.EmptyTable("Categories");
			db.EmptyTable("Contacts");
			db.EmptyTable("Valleys");
			
			db.EmptyTable("Activities");
			db.EmptyTable("ActivityCategory");
			db.EmptyTable("ActivityContact");
			db.EmptyTable("ActivityHeartbeat");
			db.EmptyTable("ActivityLift");
			db.EmptyTable("ActivityTarget");
			db.EmptyTable("ActivityValley");
			
			db.EmptyTable("heartbeats");
			// localized values are not in the feed: put fixed values instead
			String query = "";
			query = "insert or replace into heartbeats (heartbeat_code, nameit, nameen, namede) values ('slow','battito lento','slow heartbeat','niedriger Puls')";
			db.ExecuteUpdate(query);
			query = "insert or replace into heartbeats (heartbeat_code, nameit, nameen, namede) values ('medium','battito medio','medium heartbeat','mittlerer Puls')";
			db.ExecuteUpdate(query);
			query = "insert or replace into heartbeats (heartbeat_code, nameit, nameen, namede) values ('fast','battito alto','fast heartbeat','hoher Puls')";
			db.ExecuteUpdate(query);

			db.EmptyTable("targets");
			query = "insert or replace into targets (target_code, nameit, nameen, namede) values ('young','per i giovani','for youngster','fuer Youngsters')";
			db.ExecuteUpdate(query);
			query = "insert or replace into targets (target_code, nameit, nameen, namede) values ('family','per le famiglie','for families','fuer Familien')";
			db.ExecuteUpdate(query);
			query = "insert or replace into targets (target_code, nameit, nameen, namede) values ('sport','per gli sportivi','for sports enthusiasts','fuer Sportler')";
			db.ExecuteUpdate(query);
			query = "insert or replace into targets (target_code, nameit, nameen, namede) values ('mountain','per gli appassionati','for mountain lovers','fuer Bergfex')";
			db.ExecuteUpdate(query);
		
			// get all categories
	        JSONArray jsonArrayCategories;
	        
			// Holds the outcome of the latest database write. Every loop checks it, so the first
			// failed write stops all remaining inserts and the import is reported as failed.
			boolean res = true;
			// Shared by places and activities and incremented before each contact insert. Contact
			// ids therefore start at 1 and stay unique within one import: with three places, the
			// first activity gets contact 4.
			int contactId = 0;
			
			ImageUtils imageUtils = new ImageUtils();
			
	        // getJSONArray throws if the key is missing, so the categories, regions, lifts and
	        // objects keys are all required.
	        jsonArrayCategories = jObj.getJSONArray("categories"); 
	        for (int icat = 0; icat<jsonArrayCategories.length() && res; icat++)
			{
	        	JSONObject jsonObjGenericCtgry = jsonArrayCategories.getJSONObject(icat);
	        	String idcat = jsonObjGenericCtgry.getString("id");
	        	JSONObject jsonObjImages = jsonObjGenericCtgry.getJSONObject("icon");
	        	
				JSONObject jsonObjNames = jsonObjGenericCtgry.getJSONObject("name");
				String url_it = jsonObjImages.getString("it");
				String url_en = jsonObjImages.getString("en");
				String url_de = jsonObjImages.getString("de");
				
				// retrieve images, transform them into bitmap and store them to disk
				try
				{
					// Each language icon has its own try block, so one failed image does not stop
					// the other languages or the category insert. For id "7", offline mode reads
					// asset "7_it.jpg" and either mode saves the image as "7_it" in the image
					// folder.
					if (isoffline)
						imageUtils.BitmapToDisk(getBitmapFromAsset(idcat+"_it.jpg"), StorageUtils.IMG_FOLDER, idcat+"_it");
					else
						imageUtils.BitmapToDisk(Picasso.with(db.getContext()).load(url_it).error(R.drawable.error).get(),StorageUtils.IMG_FOLDER,idcat+"_it");
				}
				catch(Exception ex1)
				{
					ex1.printStackTrace();
				}
				try
				{
					if (isoffline)
						imageUtils.BitmapToDisk(getBitmapFromAsset(idcat+"_en.jpg"), StorageUtils.IMG_FOLDER, idcat+"_en");
					else
						imageUtils.BitmapToDisk(Picasso.with(db.getContext()).load(url_en).error(R.drawable.error).get(),StorageUtils.IMG_FOLDER,idcat+"_en");
				}
				catch(Exception ex2)
				{
					ex2.printStackTrace();
				}
				try
				{
					if (isoffline)
						imageUtils.BitmapToDisk(getBitmapFromAsset(idcat+"_de.jpg"), StorageUtils.IMG_FOLDER, idcat+"_de");
					else
						imageUtils.BitmapToDisk(Picasso.with(db.getContext()).load(url_de).error(R.drawable.error).get(),StorageUtils.IMG_FOLDER,idcat+"_de");
				}
				catch(Exception ex3)
				{
					ex3.printStackTrace();
				}
				
				// build query to account for localization
	        	String nameit = jsonObjNames.getString("it");
				String nameen = jsonObjNames.getString("en");
				String namede = jsonObjNames.getString("de");
	        	// sqlInteger requires a numeric category id. A non-numeric id throws and fails the
	        	// whole import in the outer catch.
	        	query = "insert or replace into categories (category_id, nameit, nameen, namede) values ("+sqlInteger(idcat)+",'"+nameit.replace("'", "''")+"','" +nameen.replace("'", "''")+"','" +namede.replace("'", "''")+"')";
				MyLog.d(query);
				res = db.ExecuteUpdate(query);
	        }
	        
	        // get all valleys
	        JSONArray jsonArrayValleys;
	        jsonArrayValleys = jObj.getJSONArray("regions"); 
	        for (int ivalley = 0; ivalley<jsonArrayValleys.length() && res; ivalley++)
			{
	        	JSONObject jsonObjGenericValley = jsonArrayValleys.getJSONObject(ivalley);
	        	String rid = jsonObjGenericValley.getString("rid");
	        	JSONObject jsonObjNames = jsonObjGenericValley.getJSONObject("name");
				// get localized values
				String nameit = jsonObjNames.getString("it");
				String nameen = jsonObjNames.getString("en");
				String namede = jsonObjNames.getString("de");

				// build query to account for localization
	        	query = "insert or replace into valleys (valley_code, nameit, nameen, namede) values ('"+rid.replace("'", "''")+"','"+nameit.replace("'", "''")+"','" +nameen.replace("'", "''")+"','" +namede.replace("'", "''")+"')";
	        	MyLog.d(query);
				res = db.ExecuteUpdate(query);
	        }
	        
	        // get all lifts -- we need this to cross-ref ids of lifts in activities for bike transport info
	        JSONArray jsonArrayLifts ;
	        jsonArrayLifts = jObj.getJSONArray("lifts"); 
	        Hashtable<String,String> hashLiftConv = new Hashtable<String,String>();
	        for (int ilift = 0; ilift<jsonArrayLifts.length() && res; ilift++)
			{
	        	JSONObject jsonObjGenericLift = jsonArrayLifts.getJSONObject(ilift);
	        	
		  		// Lifts missing either id are skipped. A lift that has both ids must also have a
		  		// data object, or getJSONObject throws and the import fails.
		  		if (jsonObjGenericLift.has("datacenter-id") && jsonObjGenericLift.has("id"))
		  		{
		  		  	JSONObject jsonDataBikeTransport = jsonObjGenericLift.getJSONObject("data");
		  		  	
		  			if (jsonDataBikeTransport.has("bike-transport"))
		  	        {
		  		  		String idLift_complex = jsonObjGenericLift.getString("id");
		  		  		String idLift = jsonObjGenericLift.getString("datacenter-id").trim();
		  		  		
		  		  		String bikeTransport = jsonDataBikeTransport.getString("bike-transport");
		  		  		
		  		  		// A JSON null read with getString comes back as the text "null", so both
		  		  		// null and blank datacenter ids are skipped.
		  		  		if (idLift.equals("null") || idLift.equals("") )
		  		  			continue;
		  		  		
	  		  			// Maps the feed's lift id to the numeric datacenter id so that lift
	  		  			// references in activities can be resolved later. Only lifts with
	  		  			// bike-transport data get into this map.
	  		  			hashLiftConv.put(idLift_complex, idLift);
	  		  			// Updates Point rows that already exist and are matched by id_point. A
	  		  			// lift with no matching row changes nothing, yet the write still counts as
	  		  			// a success.
	  		  			query = "update Point set biketransport = '"+bikeTransport.replace("'", "''")+"' where id_point = "+sqlInteger(idLift);
	  		  			MyLog.d(query);
	  		  			res = db.ExecuteUpdate(query);
		  		  	}
		  		}
	        }
	        
	        // get places information
	        JSONArray jsonArrayPlaces ;
	        JSONObject jsonObjObjects = jObj.getJSONObject("objects");
	        jsonArrayPlaces = jsonObjObjects.getJSONArray("places");
	        // Counts array entries, not successful inserts, so the reported count includes records
	        // skipped after a failure.
	        numRecords += jsonArrayPlaces.length();
	        for (int iplace = 0; iplace<jsonArrayPlaces.length() && res; iplace++)
			{
	        	JSONObject jsonObjGenericPlace = jsonArrayPlaces.getJSONObject(iplace);
	        	
	        	// Converted with sqlInteger, so a non-numeric place id aborts the import.
	        	String idplace = sqlInteger(jsonObjGenericPlace.getString("id"));
				JSONArray jsonArrayPlaceRelatedCategories = jsonObjGenericPlace.getJSONArray("categories");
				JSONArray jsonArrayPlaceRelatedRegions = null;
				if (jsonObjGenericPlace.has("regions"))
					jsonArrayPlaceRelatedRegions = jsonObjGenericPlace.getJSONArray("regions");
				JSONObject jsonObjName = jsonObjGenericPlace.getJSONObject("name");
				String placename_it = jsonObjName.getString("it");
				String placename_en = jsonObjName.getString("en");
				String placename_de = jsonObjName.getString("de");
				
				JSONObject jsonObjDetailText = jsonObjGenericPlace.getJSONObject("detail-text");
				String detail_it = jsonObjDetailText.getString("it");
				String detail_en = jsonObjDetailText.getString("en");
				String detail_de = jsonObjDetailText.getString("de");
				
				JSONObject jsonObjContact = jsonObjGenericPlace.getJSONObject("contact");
				
				String prov = jsonObjContact.getString("province");
				String street_nr = jsonObjContact.getString("street");
				String zip = jsonObjContact.getString("zip");
				String city = jsonObjContact.getString("city");
				String phone = jsonObjContact.getString("phone");
				String fax = jsonObjContact.getString("fax");
				String email = jsonObjContact.getString("email");
				String website = jsonObjContact.getString("website");
				
				JSONObject jsonObjGeoLoc = jsonObjGenericPlace.getJSONObject("geolocation");
				String lat = jsonObjGeoLoc.getString("latitude");
				String lon = jsonObjGeoLoc.getString("longitude");
				// Every place and activity is stored with a fixed elevation of 1500, because no
				// elevation is read from the feed.
				String ele = "1500";
				
				// Images are required for places, where a missing key throws, but optional for
				// activities.
				JSONArray jsonArrayImages = jsonObjGenericPlace.getJSONArray("images");
				String image1 = "";
				String image2 = "";
				String image3 = "";
				
				// image entries are read but not stored
				if (jsonArrayImages.length() > 0)
					jsonArrayImages.getString(0);
				
				if (jsonArrayImages.length() > 1)
					jsonArrayImages.getString(1);
				
				if (jsonArrayImages.length() > 2)
					jsonArrayImages.getString(2);
				
				// Arguments match insertActivity's columns by position. The empty strings fill the
				// columns a place does not have, and "place" sets objtype.
				res = insertActivity(db, idplace,
						placename_it, placename_en, placename_de,
						"", "", "",
						"", "", 
						"", "place",
						detail_it, detail_en, detail_de, 
						"", "", "", 
						"", "", "", 
						"", "", "", 
						"", "", "", 
						"", "",
						lat, lon, ele, 
						"", "", "", 
						image1, image2, image3, 
						"", "", "");
				
	        	// Category ids go through sqlInteger, so each link row holds a numeric
	        	// category_id.
	        	for (int irelcat = 0; irelcat<jsonArrayPlaceRelatedCategories.length() && res; irelcat++)
				{
	        		String idrelcat = sqlInteger(jsonArrayPlaceRelatedCategories.getString(irelcat));
	           		query = "insert into ActivityCategory(activity_id, category_id) values ("+idplace+","+idrelcat+") ";
	        		MyLog.d(query);
					res = db.ExecuteUpdate(query);
				}
	        	
	           	contactId++;
	        	if (res)
	        	{
	        		// The contact row is written first and then linked to the place by the same
	        		// counter value.
	        		res = insertContact(db, contactId+"",prov,street_nr,zip,city,phone,fax,email,website);
	        	}
	        	if (res)
	        	{
	           		query = "insert into ActivityContact(activity_id, contact_id) values ("+idplace+","+contactId+") ";
	           		MyLog.d(query);
	    			res = db.ExecuteUpdate(query);
	        	}
	        	
	        	// Regions are optional, and a place without them gets no valley links.
	        	if (jsonArrayPlaceRelatedRegions != null)
	        	{
		        	for (int irelregion = 0; irelregion<jsonArrayPlaceRelatedRegions.length() && res; irelregion++)
					{
		        		String idvalley = jsonArrayPlaceRelatedRegions.getString(irelregion);
		           		query = "insert into ActivityValley(activity_id, valley_code) values ("+idplace+",'"+idvalley.replace("'", "''")+"') ";
		           		MyLog.d(query);
		    			res = db.ExecuteUpdate(query);
					}
	        	}
			}
	        
	        // get activities information
	        JSONArray jsonArrayActivities ;
	        jsonArrayActivities = jsonObjObjects.getJSONArray("activities"); 
	        numRecords += jsonArrayActivities.length();
	        for (int iact = 0; iact<jsonArrayActivities.length() && res; iact++)
			{
	        	JSONObject jsonObjGenericAct = jsonArrayActivities.getJSONObject(iact);
	        	
				// The activity id is normalised the same way as place ids, so places and
				// activities share the Activities table and must not collide on id.
				String idactivity = sqlInteger(jsonObjGenericAct.getString("id"));
				JSONArray jsonArrayActRelatedCategories = jsonObjGenericAct.getJSONArray("categories");
				JSONArray jsonArrayActRelatedHB = null;
				if (jsonObjGenericAct.has("heartbeats"))
					jsonArrayActRelatedHB = jsonObjGenericAct.getJSONArray("heartbeats");
				JSONArray jsonArrayActRelatedTargets = null;
				if (jsonObjGenericAct.has("targets")) 
					jsonArrayActRelatedTargets = jsonObjGenericAct.getJSONArray("targets");
				JSONArray jsonArrayActRelatedLifts = null;
				if (jsonObjGenericAct.has("lifts"))
					jsonArrayActRelatedLifts = jsonObjGenericAct.getJSONArray("lifts");
				JSONArray jsonArrayActRelatedRegions = null;
				if (jsonObjGenericAct.has("regions"))
					jsonArrayActRelatedRegions = jsonObjGenericAct.getJSONArray("regions");
				
				JSONObject jsonObjName = jsonObjGenericAct.getJSONObject("name");
				String title_it = jsonObjName.getString("it");
				String title_en = jsonObjName.getString("en");
				String title_de = jsonObjName.getString("de");
				
				JSONObject jsonObjLoc = jsonObjGenericAct.getJSONObject("location");
				String loc_it = jsonObjLoc.getString("it");
				String loc_en = jsonObjLoc.getString("en");
				String loc_de = jsonObjLoc.getString("de");
				
				JSONObject jsonObjDetailText = jsonObjGenericAct.getJSONObject("detail-text");
				String detail_it = jsonObjDetailText.getString("it");
				String detail_en = jsonObjDetailText.getString("en");
				String detail_de = jsonObjDetailText.getString("de");
				
				JSONObject jsonObjOpeningTimes = jsonObjGenericAct.getJSONObject("opening-times");
				String openingtimes_it = jsonObjOpeningTimes.getString("it");
				String openingtimes_en = jsonObjOpeningTimes.getString("en");
				String openingtimes_de = jsonObjOpeningTimes.getString("de");
				
				JSONObject jsonObjOther = jsonObjGenericAct.getJSONObject("notes");
				String notes_it = jsonObjOther.getString("it");
				String notes_en = jsonObjOther.getString("en");
				String notes_de = jsonObjOther.getString("de");
				
				JSONObject jsonObjTime = jsonObjGenericAct.getJSONObject("time");
				String durationtime_it = jsonObjTime.getString("it");
				String durationtime_en = jsonObjTime.getString("en");
				String durationtime_de = jsonObjTime.getString("de");
				
				JSONObject jsonObjDifficulty = jsonObjGenericAct.getJSONObject("difficulty");
				String difficulty_it = jsonObjDifficulty.getString("it");
				String difficulty_en = jsonObjDifficulty.getString("en");
				String difficulty_de = jsonObjDifficulty.getString("de");
				
				JSONObject jsonObjAlti = jsonObjGenericAct.getJSONObject("altitude-difference");
				String altdiff_it = jsonObjAlti.getString("it");
				String altdiff_en = jsonObjAlti.getString("en");
				String altdiff_de = jsonObjAlti.getString("de");
				
				JSONObject jsonObjEquip = jsonObjGenericAct.getJSONObject("equipment");
				String equipment_it = jsonObjEquip.getString("it");
				String equipment_en = jsonObjEquip.getString("en");
				String equipment_de = jsonObjEquip.getString("de");
				
				JSONObject jsonObjContact = jsonObjGenericAct.getJSONObject("contact");
				String prov = jsonObjContact.getString("province");
				String street_nr = jsonObjContact.getString("street");
				String zip = jsonObjContact.getString("zip");
				String city = jsonObjContact.getString("city");
				String phone = jsonObjContact.getString("phone");
				String fax = jsonObjContact.getString("fax");
				String email = jsonObjContact.getString("email");
				String website = jsonObjContact.getString("website");
				
				// Geolocation is optional for activities, and latitude and longitude stay empty
				// strings when it is missing.
				String lat = "";
				String lon = "";
				String ele = "1500";
				if (jsonObjGenericAct.has("geolocation"))
				{
					JSONObject jsonObjGeoLoc = jsonObjGenericAct.getJSONObject("geolocation");
					lat = jsonObjGeoLoc.getString("latitude");
					lon = jsonObjGeoLoc.getString("longitude");
				}
				
				String image1 = "";
				String image2 = "";
				String image3 = "";
				if (jsonObjGenericAct.has("images"))
				{
					// image entries are read but not stored
					JSONArray jsonArrayImages = jsonObjGenericAct.getJSONArray("images");
					if (jsonArrayImages.length() > 0)
						jsonArrayImages.getString(0);
					
					if (jsonArrayImages.length() > 1)
						jsonArrayImages.getString(1);
					
					if (jsonArrayImages.length() > 2)
						jsonArrayImages.getString(2);
				}
				
				// Same column layout as the place insert, but "activity" sets objtype and the
				// extra text fields are filled.
				res = insertActivity(db, idactivity,
						title_it, title_en, title_de,
						loc_it, loc_en, loc_de, 
						"", "", 
						"", "activity",
						detail_it, detail_en, detail_de, 
						durationtime_it, durationtime_en, durationtime_de, 
						difficulty_it, difficulty_en, difficulty_de, 
						equipment_it, equipment_en, equipment_de, 
						openingtimes_it, openingtimes_en, openingtimes_de, 
						"", "", 
						lat, lon, ele, 
						altdiff_it, altdiff_en, altdiff_de, 
						image1, image2, image3, 
						notes_it, notes_en, notes_de);
        	
	        	for (int irelcat = 0; irelcat<jsonArrayActRelatedCategories.length() && res; irelcat++)
				{
	        		String idrelcat = sqlInteger(jsonArrayActRelatedCategories.getString(irelcat));
	           		query = "insert into ActivityCategory(activity_id, category_id) values ("+idactivity+","+idrelcat+") ";
	           		MyLog.d(query);
					res = db.ExecuteUpdate(query);
				}
	        	
	        	// Target and heartbeat codes are stored as given and are expected to match the
	        	// seeded codes above.
	        	if (jsonArrayActRelatedTargets != null)
	        	{
		        	for (int irelTarget = 0; irelTarget<jsonArrayActRelatedTargets.length() && res; irelTarget++)
					{
		        		String idrelTarget = jsonArrayActRelatedTargets.getString(irelTarget);
		           		query = "insert into ActivityTarget(activity_id, target_code) values ("+idactivity+",'"+idrelTarget.replace("'", "''")+"') ";
		           		MyLog.d(query);
		    			res = db.ExecuteUpdate(query);
					}
	        	}
			
	        	if (jsonArrayActRelatedHB != null)
	        	{
		        	for (int irelHB = 0; irelHB<jsonArrayActRelatedHB.length() && res; irelHB++)
					{
		        		String idrelHB = jsonArrayActRelatedHB.getString(irelHB);
		           		query = "insert into ActivityHeartbeat(activity_id, heartbeat_code) values ("+idactivity+",'"+idrelHB.replace("'", "''")+"') ";
		           		MyLog.d(query);
		    			res = db.ExecuteUpdate(query);
					}
	        	}
				
	        	if (jsonArrayActRelatedLifts != null)
	        	{
		        	for (int irelLift = 0; irelLift<jsonArrayActRelatedLifts.length() && res; irelLift++)
					{
		        		String idrelLift_complex = jsonArrayActRelatedLifts.getString(irelLift);
		        		String idrelLift = idrelLift_complex;
		        		
		        		// Only lifts found in the conversion map are linked. For example, if the
		        		// lifts step mapped "L-12" to "305", an activity listing "L-12" gets
		        		// lift_id 305, and an unknown lift is skipped without affecting res.
		        		if  (hashLiftConv.containsKey(idrelLift))
		        		{
		        			idrelLift = hashLiftConv.get(idrelLift);
		        			// Uses insert or replace, unlike the other link tables, so a repeated
		        			// lift for the same activity does not fail the import.
		        			query = "insert or replace into ActivityLift(activity_id, lift_id) values ("+idactivity+","+sqlInteger(idrelLift)+") ";
		        			MyLog.d(query);
		        			res = db.ExecuteUpdate(query);
		        		}
					}
	        	}
		        	
	        // save contact info
	           	contactId++;
	        	if (res)
	        	{
	        		res = insertContact(db, contactId+"",prov,street_nr,zip,city,phone,fax,email,website);
	        	}
	        	if (res)
	        	{
		        	query = "insert into ActivityContact(activity_id, contact_id) values ("+idactivity+","+contactId+") ";
		        	MyLog.d(query);
		        	res = db.ExecuteUpdate(query);
	        	}
	        	if (jsonArrayActRelatedRegions != null)
	        	{
		        	for (int irelReg = 0; irelReg<jsonArrayActRelatedRegions.length() && res; irelReg++)
					{
		        		String idrelreg = jsonArrayActRelatedRegions.getString(irelReg);
		           		query = "insert into ActivityValley(activity_id, valley_code) values ("+idactivity+",'"+idrelreg.replace("'", "''")+"') ";
		           		MyLog.d(query);
		    			res = db.ExecuteUpdate(query);
					}
	        	}
			}
			
			MyLog.d("LoadPOIActivityVectors - fatto parsing ");
			adjustPercAltitude(vecActivityPOI);
			MyLog.d("LoadPOIActivityVectors - calcolata perc altitude");
			
			// store the date of the last successful update
			if (res)
			{
				// The configuration date is written only when every write succeeded. It stores the
				// first eight characters of the CapTimer date-time string.
				CapTimer t = new CapTimer();
				String curDate = t.getDateTime().substring(0,8);
				db.ExecuteUpdate("update Configuration set lastPOIActivityUpdate = '"+curDate+"'");
			}
			
			// Success here reports "OK" in upper case, while the defaults set at the start and in
			// the XML path use "ok".
			ret.setResultOK(res);    
			ret.setReceivedPOIs(numRecords);
	        if (!res)
	        	ret.setResultMessage("KO");
	        else
	        	ret.setResultMessage("OK");
		}
		catch(Exception ex)
		{
			MyLog.d("Error in LoadPOIActivityVectors: " + ex.getMessage());
			ret.setResultOK(false);
			ret.setResultMessage(ex.getMessage());
			ret.setReceivedPOIs(0);
		}
		
		return ret;
	}

	// auxiliary routine to perform the SQL insert, with the values as parameters
	private boolean insertActivity(DBClass db, String activity_id,
						String title_it, String title_en, String title_de,
						String arrivalplace_it, String arrivalplace_en, String arrivalplace_de,
						String subtitle_it, String subtitle_en, String subtitle_de,
						String objtype,
						String description_it, String description_en, String description_de,
						String durationtime_it, String durationtime_en, String durationtime_de,
						String difficulty_it, String difficulty_en, String difficulty_de, 
						String equipment_it, String equipment_en, String equipment_de, 
						String openingtimes_it, String openingtimes_en, String openingtimes_de, 
						String date_from, String date_to, 
						String lat, String lon, String ele, 
						String altdiff_it, String altdiff_en, String altdiff_de, 
						String image1, String image2, String image3, 
						String other_it, String other_en, String other_de
						)
	{
		// Builds a 40-column insert or replace, keyed by activity_id, so an id repeated in the
		// feed overwrites the earlier row.
		String query = "insert or replace into Activities ";
		query = query.trim()+" (activity_id, title_it, title_en, title_de, arrivalplace_it, arrivalplace_en, arrivalplace_de, subtitle_it , subtitle_en, subtitle_de, objtype, description_it, description_en, description_de, durationtime_it, durationtime_en, durationtime_de, difficulty_it, difficulty_en, difficulty_de, equipment_it, equipment_en, equipment_de,  openingtimes_it ,\t openingtimes_en, openingtimes_de, date_from, date_to, lat, lon, ele, altdiff_it, altdiff_en, altdiff_de, image1, image2, image3, other_it, other_en, other_de ";
		// One "?" here plus one ",?" per remaining argument in the loop gives 40 placeholders for
		// the 40 values in args.
		query = query+") values (?";
		Object[] args = {	activity_id, title_it, title_en, title_de, arrivalplace_it,
							arrivalplace_en, arrivalplace_de, subtitle_it, subtitle_en,
							subtitle_de, objtype, description_it, description_en,
							description_de, durationtime_it, durationtime_en, durationtime_de,
							difficulty_it, difficulty_en, difficulty_de, equipment_it,
							equipment_en, equipment_de, openingtimes_it, openingtimes_en,
							openingtimes_de, date_from, date_to, lat,
							lon, ele, altdiff_it, altdiff_en,
							altdiff_de, image1, image2, image3,
							other_it, other_en, other_de };
		// Starts at 1 because args[0] is the id, which is always numeric after sqlInteger.
		for (int i = 1; i < args.length; i++)
		{
			query = query + ",?";
			// a text that the feed leaves null is stored empty
			if ("null".equals(args[i]))
				args[i] = "";
		}
		query = query + ")";
		MyLog.d(query);
		
		// Values are bound as parameters, so unlike the string-built queries, quotes in text need
		// no doubling.
		return db.ExecuteUpdate(query, args);
	}
	
	// auxiliary routine to perform the SQL insert, with the values as parameters
	private boolean insertContact(DBClass db, String contact_id,String prov, String street_nr, String zip, String city, String phone, String fax, String email, String website)
	{
		String query = "";
		
		// Nine columns and nine placeholders. Unlike insertActivity, a JSON null field here is
		// stored as the text "null".
		query = "insert into Contacts (contact_id, prov, street_nr, zip, city, phone, fax, email, website ) "+
				"values (?,?,?,?,?,?,?,?,?)";
		MyLog.d(query);
		return db.ExecuteUpdate(query, new Object[] {contact_id, prov, street_nr, zip, city, phone, fax, email, website});
	}
	

	
	// renders a numeric identifier as an SQL integer literal
	private String sqlInteger(String value)
	{
		// Trims, parses as a long and prints it back. " 0042 " becomes "42", "+5" becomes "5", and
		// non-numeric or out-of-range text throws NumberFormatException.
		return Long.toString(Long.parseLong(value.trim()));
	}
	
	private void adjustPercAltitude(Vector<POIBean> vec)
	{
		Enumeration<POIBean> elements = vec.elements();
		while (elements.hasMoreElements())
		{
			POIBean poi=elements.nextElement();
			// Gives altitude as a percentage of the running maximum, so 1250 against 2500 gives
			// 50.0. If no positive altitude was parsed, highestAltitude is 0.0 and double division
			// yields NaN for zero altitudes and infinity otherwise.
			poi.setPercAltitude((poi.getLocation().getAltitude()/highestAltitude)*100);
		}
	}
	
	private Bitmap getBitmapFromAsset(String strName)
	{
		AssetManager assetManager = ctx.getAssets();
		
		InputStream istr = null;
		try
		{
			// If the asset cannot be opened, the stream stays null and decodeStream returns null,
			// so the caller receives a null bitmap.
			istr = assetManager.open(strName);
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
		// decodeStream also returns null when the file exists but is not a decodable image.
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try
		{
			if (istr != null)
				istr.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return bitmap;
	}	

}
