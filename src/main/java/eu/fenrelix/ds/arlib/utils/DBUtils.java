/*
 * Static helpers around `DBClass` query results, where each result is a list of rows and each row
 * is a Hashtable from column name to text. Value lookups chain `getNumericValue` to `getValue` to
 * `getFromHash`, which lower-cases the key. On the way, an absent row maps to "NOTFOUND!" and a
 * stored "null" maps to "". The class also creates missing tables, probes for columns, formats the
 * current time in a fixed zone, and builds and runs UPDATE statements from row hashtables.
 */
package eu.fenrelix.ds.arlib.utils;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;

import it.cap.java.CapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

public class DBUtils { 
	/**
	 * `getDateForDb` uses this fixed zone regardless of the device setting.
	 */
	private static final TimeZone TimeZ = TimeZone.getTimeZone("Europe/Rome");
	public static final String VALORE_NON_TROVATO="NOTFOUND!";
	public static final String VALORE_NULL="null";
	
	/**
	 * Reserved keys in an update row hold the table name and the comma-separated key columns; they
	 * are left out of the SET list.
	 */
	public static final String HASHTABLE_KEY_CAMPICHIAVE="*CAMPICHIAVE*";
	public static final String HASHTABLE_KEY_NOMETABELLA="*TABLENAME*";

	/**
	 * Returns true only when the table was absent and the creation statement succeeded; an
	 * existing table gives false.
	 */
	public static boolean CheckAndCreateTable(DBClass _db, String _nomeTabella, String _strutturaTabella) {
		boolean ret=false;
		String q="select name from sqlite_master where type='table' and name='"+_nomeTabella+"'";
		ArrayList<Hashtable<String, String>> arr=_db.ExecuteQuery(q);
		if (!(arr.size()>0)){
			if (LibProjectConstants.WANT_DEBUG_LOG) MyLog.d(LibProjectConstants.TAG, "creo tabella "+_nomeTabella);
			ret=_db.ExecuteUpdate(_strutturaTabella);			
		}
		return ret;
	}
	
	/**
	 * Probes by selecting the column, since `SQLiteException` is thrown for a missing column or
	 * table. The cursor is closed at once.
	 */
	public static boolean CheckColumnExists(DBClass _db, String _nomeTabella, String _nomeColonna) {
		boolean ret=true;
		try{
			String q="select "+_nomeColonna+" from "+_nomeTabella;
			_db.getDatabase().rawQuery(q, null).close();
		}catch (SQLiteException e){
			Log.e(LibProjectConstants.TAG,"la tabella "+_nomeTabella+" non contiene la colonna "+_nomeColonna);            	
			ret=false;
		}
		return ret;
	}

	/**
	 * Index out of range gives "NOTFOUND!", a row without the key gives "", and a stored "null"
	 * also gives "".
	 */
	public static String getValue(ArrayList<Hashtable<String, String>> _arr, int _idx, String _Key) {
		String ret=VALORE_NON_TROVATO;
		if (_arr.size()>_idx) {
			String val = getFromHash(_arr.get(_idx),_Key);
			if (val.equals(VALORE_NULL))
				val = "";        	
			ret=val;
		}
		return ret; 
	}

	/**
	 * Treats not-found, "", and "0" alike. For example, "0" gives "" when `_wantZero` is false, a
	 * missing value gives "0" when it is true, and "12" stays "12".
	 */
	public static String getNumericValue(ArrayList<Hashtable<String, String>> _arr, int _idx, String _Key, boolean _wantZero) {
		String val = "";

		String ret="";
		val=getValue(_arr, _idx, _Key);
		if (val.equals(DBUtils.VALORE_NON_TROVATO)) { val=""; }
		if (val.equals("0")) { val=""; }
		if (val.equals("")) {
			ret=(_wantZero?"0":""); 
		}
		else
		{ 
			ret=val;
		}
		return ret; 
	}

	public static String getFirstValue(ArrayList<Hashtable<String, String>> _arr, String _Key) {
		return getValue(_arr, 0, _Key.toLowerCase());
	}

	public static String getNumericFirstValue(ArrayList<Hashtable<String, String>> _arr, String _Key, boolean _wantZero) {
		return getNumericValue(_arr, 0, _Key.toLowerCase(), _wantZero);
	}

	public static Hashtable<String, String> getHash(ArrayList<Hashtable<String, String>> _arr, int _idx) {
		Hashtable<String, String> ret=null;
		if (_arr.size()>_idx) {
			ret=_arr.get(_idx);
		}
		return ret; 
	}

	/**
	 * The key is lower-cased, so matches work only when the row's keys are stored in lower case. A
	 * null row gives "".
	 */
	public static String getFromHash(Hashtable<String, String> _hash, String _key) {
		String ret="";
		if (_hash != null) 
			if (_hash.containsKey(_key.toLowerCase()))
				ret=_hash.get(_key.toLowerCase());

		return ret;
	}	

	public static String prepareValueForDB(String _stIn) {
		return CapUtils.cambiaApici(_stIn);
	}
	
	/**
	 * `Calendar.MONTH` is zero-based, hence +1. Manual padding yields yyyy-MM-dd HH:mm:ss, so
	 * month 3, day 5 and 9:07:03 become "03", "05" and "09:07:03".
	 */
	public static String getDateForDb(){
		Calendar MyCal = Calendar.getInstance(TimeZ);

		String Year = Integer.toString(MyCal.get(Calendar.YEAR));
		String Month = Integer.toString(MyCal.get(Calendar.MONTH)+1);
		String Day = Integer.toString(MyCal.get(Calendar.DAY_OF_MONTH));
		String Hour = Integer.toString(MyCal.get(Calendar.HOUR_OF_DAY));
		String Minute = Integer.toString(MyCal.get(Calendar.MINUTE));
		String Second = Integer.toString(MyCal.get(Calendar.SECOND));

		if (Month.length()==1) Month = "0" + Month;
		if (Day.length()==1) Day = "0" + Day;    
		if (Hour.length()==1) Hour = "0" + Hour;
		if (Minute.length()==1) Minute = "0" + Minute;
		if (Second.length()==1) Second = "0" + Second;

		return Year+"-"+Month+"-"+Day+" "+Hour+":"+Minute+":"+Second;
	}
	
	/**
	 * Opens the database only if it is closed, and closes only what it opened. Every row is
	 * attempted; the result is false if any single update failed.
	 */
	public static boolean ExecuteComplexUpdates(DBClass _db, ArrayList<Hashtable<String, String>> _arr){
		boolean ret=true;
		boolean mustCloseDb=false;
		if(!_db.isDataBaseOpen()){
			_db.OpenDb();
			mustCloseDb=true;
		}
		for (int i = 0; i < _arr.size(); i++) {
			Hashtable<String,String> hash=_arr.get(i);
			// Commas around each name make `indexOf` match whole keys only.
			String voidHashKeys=","+HASHTABLE_KEY_NOMETABELLA+","+HASHTABLE_KEY_CAMPICHIAVE+",";
			String query="update "+hash.get(HASHTABLE_KEY_NOMETABELLA)+" set ";
			Enumeration<String> en = hash.keys();
			while(en.hasMoreElements()) { 
				String key = en.nextElement();
				if (!(voidHashKeys.indexOf(","+key+",")>-1)){
					query+=key+" = ";
					String val=hash.get(key).trim();
					// Keys starting with "id_", and empty values, go in unquoted, with empty
					// becoming SQL null; others are quoted. So {id_x="5", name="a"} adds "id_x =
					// 5, name = 'a', " in the Hashtable's enumeration order.
					if (key.toLowerCase().startsWith("id_") || val.equals("")) query+=(val.equals("")?"null":val)+", ";
					else query+="'"+DBUtils.prepareValueForDB(val)+"', ";
				}
			}
			// Drops the trailing ", ".
			query=query.substring(0, query.length()-2);
			query+=" where ";
			// Key columns are not excluded from SET, and their values go into WHERE unquoted. For
			// example, "id_a,id_b" gives "where id_a = 1 and id_b = 2".
			String[] chiavi = hash.get(HASHTABLE_KEY_CAMPICHIAVE).split(",");
			for (int j = 0; j < chiavi.length; j++) {
				query+=chiavi[j]+" = "+hash.get(chiavi[j])+" and ";
			}
			if (query.endsWith(" and "))
				query=query.substring(0, query.length()-" and ".length());
			boolean parz=_db.ExecuteUpdate(query);
			if (!parz){
				ret=false;
			}
		}
		if (_db.isDataBaseOpen()&&mustCloseDb) _db.CloseDb();
		return ret;
	}
}
