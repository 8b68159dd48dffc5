/*
 * Maps category ids, lift or POI type ids and status strings to Android drawable resource ids at
 * normal (1x) and double (2x) size, and strips a fixed set of HTML entities and tags from text.
 * Each drawable getter starts from a default id and overwrites it in a switch when the input
 * matches a known constant, so an unknown id returns the default instead of failing. The two POI
 * getters first turn the status string into one of the three status constants, and that status
 * decides which table of type ids is consulted. The class keeps no state between calls, and every
 * getter is static; only the text cleaner needs an instance.
 */
package eu.fenrelix.ds.arlib.utils;

import eu.fenrelix.ds.arlib.R;
import eu.fenrelix.ds.arlib.constants.Categories;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.poi.POITypes;

import java.util.Enumeration;
import java.util.Hashtable;

public class POIUtils {
	
	/**
	 * Internal status codes the POI getters derive from their status string; they only choose
	 * which inner switch runs and are never returned.
	 */
	public static final int POI_STATUS_OPENED = 0;
	public static final int POI_STATUS_CLOSED = 1;
	public static final int POI_STATUS_UNDEFINED = 2;
	
	/**
	 * Returns the 1x activity icon for a category; a category that matches no case gets the bike
	 * icon, the same result as CAT_BIKE.
	 */
	public static int getActivityPOIDrawableId1x(int _cat){
		// The default is also the CAT_BIKE result, so an unrecognised category is
		// indistinguishable from bike in the returned id.
		int drawableId = R.drawable.bike;
		
		switch(_cat){
			case Categories.CAT_BIKE: 
				drawableId = R.drawable.bike; 
				break;
			case Categories.CAT_FAMILY: 
				drawableId = R.drawable.family; 
				break;
			case Categories.CAT_HISTORY:
				drawableId = R.drawable.history; 
				break;
			case Categories.CAT_EMOTION:
				drawableId = R.drawable.emotion; 
				break;
			case Categories.CAT_GUSTO:
				drawableId = R.drawable.gusto;
				break;
			case Categories.CAT_SENTIERI:
				drawableId = R.drawable.sentieri; 
				break;
			case Categories.CAT_HIKE: 
				drawableId = R.drawable.hike; 
				break;
			case Categories.CAT_SPORT:
				drawableId = R.drawable.sport; 
				break;
		}//switch
		
		return drawableId;
	}//getActivityPOIDrawableId1x
	
	/**
	 * Same category cases as the 1x getter but returns the _2x resources; a category added to one
	 * of the four activity getters needs adding to the others to keep the sizes and marker kinds
	 * consistent.
	 */
	public static int getActivityPOIDrawableId2x(final int _cat){
		int drawableId = R.drawable.bike_2x;
		
		switch(_cat){
			case Categories.CAT_BIKE: 
				drawableId = R.drawable.bike_2x; 
				break;
			case Categories.CAT_FAMILY: 
				drawableId = R.drawable.family_2x;
				break;
			case Categories.CAT_HISTORY:
				drawableId = R.drawable.history_2x;
				break;
			case Categories.CAT_EMOTION:
				drawableId = R.drawable.emotion_2x;
				break;
			case Categories.CAT_GUSTO:
				drawableId = R.drawable.gusto_2x;
				break;
			case Categories.CAT_SENTIERI:
				drawableId = R.drawable.sentieri_2x;
				break;
			case Categories.CAT_HIKE: 
				drawableId = R.drawable.hike_2x;
				break;
			case Categories.CAT_SPORT:
				drawableId = R.drawable.sport_2x;
				break;
		}//switch
		
		return drawableId;
	}//getActivityPOIDrawableId2x
	
	/**
	 * Radar marker counterpart of the activity icon lookup, with the bike marker as the fallback
	 * for unknown categories.
	 */
	public static int getActivityRadarMarkerDrawableId1x(final int _cat){
		int drawableId = R.drawable.radar_marker_bike;
		
		switch(_cat){
			case Categories.CAT_BIKE: 
				drawableId = R.drawable.radar_marker_bike; 
				break;
			case Categories.CAT_FAMILY: 
				drawableId = R.drawable.radar_marker_family; 
				break;
			case Categories.CAT_HISTORY:
				drawableId = R.drawable.radar_marker_history; 
				break;
			case Categories.CAT_EMOTION:
				drawableId = R.drawable.radar_marker_emotion; 
				break;
			case Categories.CAT_GUSTO:
				drawableId = R.drawable.radar_marker_gusto;
				break;
			case Categories.CAT_SENTIERI:
				drawableId = R.drawable.radar_marker_sentieri; 
				break;
			case Categories.CAT_HIKE: 
				drawableId = R.drawable.radar_marker_hike; 
				break;
			case Categories.CAT_SPORT:
				drawableId = R.drawable.radar_marker_sport; 
				break;
		}//switch
		
		return drawableId;
	}//getActivityRadarMarkerDrawableId1x
	
	/**
	 * 2x radar marker lookup; unknown categories fall back to the bike 2x marker.
	 */
	public static int getActivityRadarMarkerDrawableId2x(final int _cat){
		int drawableId = R.drawable.radar_marker_bike_2x;
		
		switch(_cat){
			case Categories.CAT_BIKE: 
				drawableId = R.drawable.radar_marker_bike_2x; 
				break;
			case Categories.CAT_FAMILY: 
				drawableId = R.drawable.radar_marker_family_2x; 
				break;
			case Categories.CAT_HISTORY:
				drawableId = R.drawable.radar_marker_history_2x;			
				break;
			case Categories.CAT_EMOTION:
				drawableId = R.drawable.radar_marker_emotion_2x; 
				break;
			case Categories.CAT_GUSTO:
				drawableId = R.drawable.radar_marker_gusto_2x; 
				break;
			case Categories.CAT_SENTIERI:
				drawableId = R.drawable.radar_marker_sentieri_2x; 
				break;
			case Categories.CAT_HIKE: 
				drawableId = R.drawable.radar_marker_hike_2x; 
				break;
			case Categories.CAT_SPORT:
				drawableId = R.drawable.radar_marker_sport_2x; 
				break;
		}//switch
		
		return drawableId;
	}//getActivityRadarMarkerDrawableId2x
	
	/**
	 * Picks a 1x icon from a type id and a status string; _Status must be non-null because
	 * equalsIgnoreCase is called on it. A type id gets a specific icon only when it appears in the
	 * branch for its status, otherwise the casa default comes back and the id is logged.
	 */
	public static int getPOIDrawableId1x(final int _idLiftOrPoiType, final String _Status){
		// Returned whenever no inner case matches, for example a lift type with an undefined
		// status or a POI type with an open or closed status.
		int drawableId = R.drawable.casa;
		int _poiStatus = POI_STATUS_UNDEFINED;
		
		// Matching ignores case but not whitespace: "OPEN" gives POI_STATUS_OPENED, while "open "
		// with a trailing space, an empty string or any other text stays POI_STATUS_UNDEFINED.
		if(_Status.equalsIgnoreCase("open")) _poiStatus = POI_STATUS_OPENED;
		else if(_Status.equalsIgnoreCase("closed")) _poiStatus = POI_STATUS_CLOSED;
		
		switch(_poiStatus){
			// The open and closed branches list only lift type ids; they differ only in choosing
			// the _g or _r variant of each icon, and mountain maps to monte in all three branches.
			case POI_STATUS_OPENED:
				
				switch(_idLiftOrPoiType){
					case POITypes.LIFT_TYPE_ID_MONTAGNA: drawableId = R.drawable.monte; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_12: drawableId = R.drawable.seggiovia_g; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_34: drawableId = R.drawable.seggiovia_g; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_AA: drawableId = R.drawable.seggiovia_g; break;
					case POITypes.LIFT_TYPE_ID_MANOVIA: drawableId = R.drawable.manovia_g; break;
					case POITypes.LIFT_TYPE_ID_SCIOVIA: drawableId = R.drawable.skilift_g; break;
					case POITypes.LIFT_TYPE_ID_FUNIVIA: drawableId = R.drawable.funivia_g; break;
					case POITypes.LIFT_TYPE_ID_CABINOVIA_AA: drawableId = R.drawable.ovetto_g; break;
					case POITypes.LIFT_TYPE_ID_ASCENSORE_INCL: drawableId = R.drawable.ascensore_g; break;	
					// An unmatched id only produces a debug log line; drawableId keeps the casa
					// default.
					default: MyLog.d(LibProjectConstants.TAG, "LiftOrPoiType: "+_idLiftOrPoiType); break;
				}//switch
				
				break;//POI_STATUS_OPENED
					
			// Worked case: POI_TYPE_ID_FARMACIA with status "closed" is not listed here, so it
			// falls to the default, logs the id and returns casa rather than farmacia_o.
			case POI_STATUS_CLOSED:
				
				switch(_idLiftOrPoiType){
					case POITypes.LIFT_TYPE_ID_MONTAGNA: drawableId = R.drawable.monte; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_12: drawableId = R.drawable.seggiovia_r; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_34: drawableId = R.drawable.seggiovia_r; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_AA: drawableId = R.drawable.seggiovia_r; break;
					case POITypes.LIFT_TYPE_ID_MANOVIA: drawableId = R.drawable.manovia_r; break;
					case POITypes.LIFT_TYPE_ID_SCIOVIA: drawableId = R.drawable.skilift_r; break;
					case POITypes.LIFT_TYPE_ID_FUNIVIA: drawableId = R.drawable.funivia_r; break;
					case POITypes.LIFT_TYPE_ID_CABINOVIA_AA: drawableId = R.drawable.ovetto_r; break;
					case POITypes.LIFT_TYPE_ID_ASCENSORE_INCL: drawableId = R.drawable.ascensore_r; break;	
					default: MyLog.d(LibProjectConstants.TAG, "LiftOrPoiType: "+_idLiftOrPoiType); break;
				}//switch
				
				break;//POI_STATUS_CLOSED
				
			// With no recognised status, mountain is the only lift id handled; every other case
			// here is a POI type, all mapped to _o icons.
			case POI_STATUS_UNDEFINED:
				
				switch(_idLiftOrPoiType){
					case POITypes.LIFT_TYPE_ID_MONTAGNA: drawableId = R.drawable.monte; break;
				
					case POITypes.POI_TYPE_ID_INFORMAZIONI: drawableId = R.drawable.info_o; break;
					
					case POITypes.POI_TYPE_ID_RIFUGIO: drawableId = R.drawable.rifugio_o; break;
					case POITypes.POI_TYPE_ID_SCUOLA_SCI: drawableId = R.drawable.scuola_o; break;
					case POITypes.POI_TYPE_ID_AFFITTO_SCI: drawableId = R.drawable.ski_o; break;
					case POITypes.POI_TYPE_ID_ALBERGO: drawableId = R.drawable.hotel_o; break;
					
					case POITypes.POI_TYPE_ID_NEGOZIO_SPORT: drawableId = R.drawable.shop_o; break;
					case POITypes.POI_TYPE_ID_SKI_BUS: drawableId = R.drawable.bus_o; break;
					
					case POITypes.POI_TYPE_ID_CHIESA: drawableId = R.drawable.chiesa_o; break;
					case POITypes.POI_TYPE_ID_UFFICIO_POSTALE: drawableId = R.drawable.posta_o; break;
					case POITypes.POI_TYPE_ID_BANCA_BANCOMAT: drawableId = R.drawable.bancomat_o; break;
					case POITypes.POI_TYPE_ID_CARABINIERI: drawableId = R.drawable.carabiniere_o; break;
					case POITypes.POI_TYPE_ID_BENZINAIO: drawableId = R.drawable.gasoline_o; break;
					case POITypes.POI_TYPE_ID_RISTORANTE: drawableId = R.drawable.ristorante_o; break;
					case POITypes.POI_TYPE_ID_PARCHEGGIO: drawableId = R.drawable.parcheggio_o; break;
					case POITypes.POI_TYPE_ID_FARMACIA: drawableId = R.drawable.farmacia_o; break;
					case POITypes.POI_TYPE_ID_OSPEDALE: drawableId = R.drawable.ospedale_o; break;
					case POITypes.POI_TYPE_ID_UFFICIO_SKIPASS: drawableId = R.drawable.skipass_o; break;
					case POITypes.POI_TYPE_ID_BAR_PUB: drawableId = R.drawable.birra_o; break;
					case POITypes.POI_TYPE_ID_DOTTORE: drawableId = R.drawable.dottore_o; break;
					case POITypes.POI_TYPE_ID_MUNICIPIO: drawableId = R.drawable.municipio_o; break;
					case POITypes.POI_TYPE_ID_SUPERMERCATO: drawableId = R.drawable.supermercato_o; break;
					
					case POITypes.POI_TYPE_ID_PATTINAGGIO_GHIACCIO: drawableId = R.drawable.pattinaggio_o; break;
					case POITypes.POI_TYPE_ID_SCI_DI_FONDO: drawableId = R.drawable.pistafondo_o; break;
					
					default: MyLog.d(LibProjectConstants.TAG, "LiftOrPoiType: "+_idLiftOrPoiType); break;
				}//switch
				
				break;//POI_STATUS_UNDEFINED
			
		}//switch
				
		return drawableId;
	}//getPOIDrawableId1x
	
	/**
	 * 2x mirror of getPOIDrawableId1x with the same status parsing and branch structure, returning
	 * _2x or _o_x2 resources and falling back to casa_o_x2.
	 */
	public static int getPOIDrawableId2x(final int _idLiftOrPoiType, final String _Status){
		int drawableId = R.drawable.casa_o_x2;
		int _poiStatus = POI_STATUS_UNDEFINED;
		
		// Same rule as the 1x getter: case-insensitive exact match on "open" or "closed", anything
		// else is undefined; a null _Status throws here.
		if(_Status.equalsIgnoreCase("open")) _poiStatus = POI_STATUS_OPENED;
		else if(_Status.equalsIgnoreCase("closed")) _poiStatus = POI_STATUS_CLOSED;
		
		switch(_poiStatus){
			case POI_STATUS_OPENED:
				
				switch(_idLiftOrPoiType){
					case POITypes.LIFT_TYPE_ID_MONTAGNA: drawableId = R.drawable.monte_2x; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_12: drawableId = R.drawable.seggiovia_g_2x; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_34: drawableId = R.drawable.seggiovia_g_2x; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_AA: drawableId = R.drawable.seggiovia_g_2x; break;
					case POITypes.LIFT_TYPE_ID_MANOVIA: drawableId = R.drawable.manovia_g_2x; break;
					case POITypes.LIFT_TYPE_ID_SCIOVIA: drawableId = R.drawable.skilift_g_2x; break;
					case POITypes.LIFT_TYPE_ID_FUNIVIA: drawableId = R.drawable.funivia_g_2x; break;
					case POITypes.LIFT_TYPE_ID_CABINOVIA_AA: drawableId = R.drawable.ovetto_g_2x; break;
					case POITypes.LIFT_TYPE_ID_ASCENSORE_INCL: drawableId = R.drawable.ascensore_g_2x; break;	
					default: MyLog.d(LibProjectConstants.TAG, "LiftOrPoiType: "+_idLiftOrPoiType); break;
				}//switch
				
				break;//POI_STATUS_OPENED
					
			case POI_STATUS_CLOSED:
				
				switch(_idLiftOrPoiType){
					case POITypes.LIFT_TYPE_ID_MONTAGNA: drawableId = R.drawable.monte_2x; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_12: drawableId = R.drawable.seggiovia_r_2x; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_34: drawableId = R.drawable.seggiovia_r_2x; break;
					case POITypes.LIFT_TYPE_ID_SEGGIOVIA_AA: drawableId = R.drawable.seggiovia_r_2x; break;
					case POITypes.LIFT_TYPE_ID_MANOVIA: drawableId = R.drawable.manovia_r_2x; break;
					case POITypes.LIFT_TYPE_ID_SCIOVIA: drawableId = R.drawable.skilift_r_2x; break;
					case POITypes.LIFT_TYPE_ID_FUNIVIA: drawableId = R.drawable.funivia_r_2x; break;
					case POITypes.LIFT_TYPE_ID_CABINOVIA_AA: drawableId = R.drawable.ovetto_r_2x; break;
					case POITypes.LIFT_TYPE_ID_ASCENSORE_INCL: drawableId = R.drawable.ascensore_r_2x; break;	
					default: MyLog.d(LibProjectConstants.TAG, "LiftOrPoiType: "+_idLiftOrPoiType); break;
				}//switch
				
				break;//POI_STATUS_CLOSED
				
			case POI_STATUS_UNDEFINED:
				
				switch(_idLiftOrPoiType){
					case POITypes.LIFT_TYPE_ID_MONTAGNA: drawableId = R.drawable.monte_2x; break;
				
					case POITypes.POI_TYPE_ID_INFORMAZIONI: drawableId = R.drawable.info_o_x2; break;
					
					case POITypes.POI_TYPE_ID_RIFUGIO: drawableId = R.drawable.rifugio_o_x2; break;
					case POITypes.POI_TYPE_ID_SCUOLA_SCI: drawableId = R.drawable.scuola_o_x2; break;
					case POITypes.POI_TYPE_ID_AFFITTO_SCI: drawableId = R.drawable.ski_o_x2; break;
					case POITypes.POI_TYPE_ID_ALBERGO: drawableId = R.drawable.hotel_o_x2; break;					
					case POITypes.POI_TYPE_ID_NEGOZIO_SPORT: drawableId = R.drawable.shop_o_x2; break;
					case POITypes.POI_TYPE_ID_SKI_BUS: drawableId = R.drawable.bus_o_x2; break;
					
					case POITypes.POI_TYPE_ID_CHIESA: drawableId = R.drawable.chiesa_o_x2; break;
					case POITypes.POI_TYPE_ID_UFFICIO_POSTALE: drawableId = R.drawable.posta_o_x2; break;
					case POITypes.POI_TYPE_ID_BANCA_BANCOMAT: drawableId = R.drawable.bancomat_o_x2; break;
					case POITypes.POI_TYPE_ID_CARABINIERI: drawableId = R.drawable.carabiniere_o_x2; break;
					case POITypes.POI_TYPE_ID_BENZINAIO: drawableId = R.drawable.gasoline_o_x2; break;
					case POITypes.POI_TYPE_ID_RISTORANTE: drawableId = R.drawable.ristorante_o_x2; break;
					case POITypes.POI_TYPE_ID_PARCHEGGIO: drawableId = R.drawable.parcheggio_o_x2; break;
					case POITypes.POI_TYPE_ID_FARMACIA: drawableId = R.drawable.farmacia_o_x2; break;
					case POITypes.POI_TYPE_ID_OSPEDALE: drawableId = R.drawable.ospedale_o_x2; break;
					case POITypes.POI_TYPE_ID_UFFICIO_SKIPASS: drawableId = R.drawable.skipass_o_x2; break;
					case POITypes.POI_TYPE_ID_BAR_PUB: drawableId = R.drawable.birra_o_x2; break;
					case POITypes.POI_TYPE_ID_DOTTORE: drawableId = R.drawable.dottore_o_x2; break;
					case POITypes.POI_TYPE_ID_MUNICIPIO: drawableId = R.drawable.municipio_o_x2; break;
					case POITypes.POI_TYPE_ID_SUPERMERCATO: drawableId = R.drawable.supermercato_o_x2; break;
					
					
					case POITypes.POI_TYPE_ID_PATTINAGGIO_GHIACCIO: drawableId = R.drawable.pattinaggio_o_x2; break;
					case POITypes.POI_TYPE_ID_SCI_DI_FONDO: drawableId = R.drawable.pistafondo_o_x2; break;
					
					// The log label in this branch reads "LiftType" while the other branches use
					// "LiftOrPoiType", which matters when searching logs for unmatched ids.
					default: MyLog.d(LibProjectConstants.TAG, "LiftType: "+_idLiftOrPoiType); break;
				}//switch
				
				break;//POI_STATUS_UNDEFINED
			
		}//switch
				
		return drawableId;
	}//getPOIDrawableId2x
	
	/**
	 * Returns 2x icons regardless of status, keyed on POI_TYPE_ID_* constants including
	 * POI_TYPE_ID_IMPIANTO, POI_TYPE_ID_MONTAGNA and POI_TYPE_ACTIVITY, which the status-based
	 * getters do not match; unknown ids get casa_imp_over_2x both from the initial value and the
	 * explicit default.
	 */
	public static int getSplitterPOIDrawableId(final int id_lifttype){
		int id_img = R.drawable.casa_imp_over_2x;
		
		switch(id_lifttype){
				case POITypes.POI_TYPE_ID_IMPIANTO: id_img = R.drawable.seggiovia_x2; break;
				// Matches POI_TYPE_ID_MONTAGNA, not the LIFT_TYPE_ID_MONTAGNA constant the
				// status-based getters use for the mountain icon.
				case POITypes.POI_TYPE_ID_MONTAGNA: id_img = R.drawable.monte_imp_over_2x; break;
				case POITypes.POI_TYPE_ID_RIFUGIO: id_img = R.drawable.rifugio_x2; break;
				case POITypes.POI_TYPE_ID_SCUOLA_SCI: id_img = R.drawable.scuola_x2; break;
				case POITypes.POI_TYPE_ID_AFFITTO_SCI: id_img = R.drawable.ski_x2; break;
				case POITypes.POI_TYPE_ID_NEGOZIO_SPORT: id_img = R.drawable.shop_x2; break;
				case POITypes.POI_TYPE_ID_ALBERGO: id_img = R.drawable.hotel_x2; break;
				
				case POITypes.POI_TYPE_ID_CHIESA: id_img = R.drawable.chiesa_x2; break;
				case POITypes.POI_TYPE_ID_UFFICIO_POSTALE: id_img = R.drawable.posta_x2; break;
				case POITypes.POI_TYPE_ID_BANCA_BANCOMAT: id_img = R.drawable.bancomat_x2; break;
				case POITypes.POI_TYPE_ID_CARABINIERI: id_img = R.drawable.carabiniere_x2; break;
				case POITypes.POI_TYPE_ID_BENZINAIO: id_img = R.drawable.gasoline_x2; break;
				case POITypes.POI_TYPE_ID_RISTORANTE: id_img = R.drawable.ristorante_x2; break;
				case POITypes.POI_TYPE_ID_PARCHEGGIO: id_img = R.drawable.parcheggio_x2; break;
				case POITypes.POI_TYPE_ID_FARMACIA: id_img = R.drawable.farmacia_x2; break;
				case POITypes.POI_TYPE_ID_OSPEDALE: id_img = R.drawable.ospedale_x2; break;
				case POITypes.POI_TYPE_ID_UFFICIO_SKIPASS: id_img = R.drawable.skipass_x2; break;
				case POITypes.POI_TYPE_ID_BAR_PUB: id_img = R.drawable.birra_x2; break;
				case POITypes.POI_TYPE_ID_DOTTORE: id_img = R.drawable.dottore_x2; break;
				case POITypes.POI_TYPE_ID_MUNICIPIO: id_img = R.drawable.municipio_x2; break;
				case POITypes.POI_TYPE_ID_SUPERMERCATO: id_img = R.drawable.supermercato_x2; break;
				case POITypes.POI_TYPE_ID_INFORMAZIONI: id_img = R.drawable.info_x2; break;
				
				case POITypes.POI_TYPE_ID_SKI_BUS: id_img = R.drawable.bus_x2; break;
				case POITypes.POI_TYPE_ID_PATTINAGGIO_GHIACCIO: id_img = R.drawable.pattinaggio_x2; break;
				case POITypes.POI_TYPE_ID_SCI_DI_FONDO: id_img = R.drawable.sci_di_fondo_x2; break;
				
				case POITypes.POI_TYPE_ACTIVITY: id_img = R.drawable.attivita_x2; break;
				
				default: id_img = R.drawable.casa_imp_over_2x; break;
			}//switch
			
		return id_img;
	}//getSplitterPOIDrawableId
	
	/**
	 * Applies every replacement in the table to the whole text with literal String.replace; _txt
	 * must be non-null. Example: "a&nbsp;b<br>c" becomes "a b\nc". Tags are matched exactly, so
	 * "<BR>" or "<br/>" pass through unchanged.
	 */
	public String replaceSpecialCharacters(String _txt){
		String testo = _txt;
		
		// The table is rebuilt on every call, so each call allocates a new Hashtable of ten
		// entries.
		Hashtable<String,String> hashSpecialCharsToHTML = caricaHashHtml();
        
        //itero le chiavi della hashtable
        Enumeration<String> e = hashSpecialCharsToHTML.keys();        
        // Keys come out in Hashtable order, which is unspecified; each key is processed once,
        // replacing all of its occurrences in the current text.
        while(e.hasMoreElements()){
        	String _key = e.nextElement();
        	String _value = hashSpecialCharsToHTML.get(_key);
        	
        	//sostituisco ogni occorrenza della chiave col suo valore
        	testo = testo.replace(_key,_value);
        }//while
        
		return testo;
	}//replaceSpecialCharacters
	
	/**
	 * Builds the entity and tag table: both curly double quotes become a straight double quote,
	 * &#39; and &rsquo; become an apostrophe, em and p tags are removed, and <br> becomes a
	 * newline.
	 */
	private Hashtable<String,String> caricaHashHtml(){
		Hashtable<String,String> hash=new Hashtable<String,String>();
		// &nbsp; turns into an ordinary space, so non-breaking behaviour is lost in the output.
		hash.put("&nbsp;"," ");
		hash.put("&#39;", "'");
		hash.put("&ldquo;", "\"");
		hash.put("&rdquo;", "\"");
		hash.put("<em>", "");
		hash.put("</em>", "");
		hash.put("<br>", "\n");
		hash.put("<p>","");
		hash.put("</p>","");
		hash.put("&rsquo;", "'");
	    return hash;
	}//caricaHashHtml
	
	
}//POIUtils
