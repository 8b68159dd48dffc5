/*
 * Wraps one SQLite database handle for the app. OpenDb builds a DBOpenHelper on first use and gets
 * a writable database, retrying a few times with pauses and logging the retries as FlurryAgent
 * events; CloseDb closes it. EmptyTable and the Fast* methods open the database only when it is
 * not already open, and close it only in that case, so a caller that opened it itself (for example
 * around a transaction) keeps it open. Queries return each row as a Hashtable keyed by lowercase
 * column name, and updates report failure as false instead of throwing.
 */
package eu.fenrelix.ds.arlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;

import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.ds.arlib.utils.MyLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DBClass 
{
	private Context context=null;
	private SQLiteDatabase db = null;
	private DBOpenHelper m_openHelper;
	
	private int MAX_OPEN_TEMPTATIVES = 5;
	/**
	 * Attempt counter that doOpen reads and increments across its loop; doOpen resets it to 1 when
	 * it finishes, so every OpenDb call starts from attempt 1.
	 */
	private int m_curTemptative = 1;
	
	public Context getContext()
	{
		return context;
	}

	public SQLiteDatabase getDatabase()
	{
		return db;
	}
	
	
	public DBClass(Context _context)
	{
		context = _context;
	}
	
	/**
	 * Deletes every row, because the where clause is null. Lowercasing the name is harmless since
	 * SQLite table names are case-insensitive. openedHere makes sure a database the caller opened,
	 * possibly inside a transaction, is not closed here.
	 */
	public void EmptyTable(String _tabName)
	{
		boolean openedHere = false;
		if(!isDataBaseOpen())//se non aperto il db lo apro penserò poi io ache a chiuderlo
		{
			openedHere = true;
			OpenDb();
		}
		db.delete(_tabName.toLowerCase(), null, null);
		
		if(openedHere)//se ero stato io ad aprirlo lo richiudo
			CloseDb();
	}
	
	public boolean isDataBaseOpen()
	{
		if(db != null)
			return db.isOpen();
		else
			return false;
	}
	
	/**
	 * Runs one insert per bean on the already open handle; this method does not open the database.
	 * The bean's altitude percentage replaces the "<perc>" placeholder first. An SQLException
	 * propagates, leaving earlier inserts executed unless the caller wraps the loop in a
	 * transaction.
	 */
	public int ExecuteMassivePOIInsert(Enumeration<POIBean> e) throws SQLException
	{
		int numRecords = 0;
		
		
		while(e.hasMoreElements())
		{
			numRecords++;
			POIBean poib = e.nextElement();
			String query = poib.getQuery4Insert();
			query = query.replace("<perc>", "" + poib.getPercAltitude());
			db.execSQL(query);
		}
		
		return numRecords;
	}
	
	
	
	
	/**
	 * Needs the handle to be open already. An SQLException is logged and turned into false, so a
	 * failed statement does not stop the caller.
	 */
	public synchronized boolean ExecuteUpdate(String _query)
	{
		boolean ret = true;
		
		try
		{
			db.execSQL(_query);
		}
		catch(SQLException ex)
		{
			MyLog.e("DBClass - ExecuteUpdate : " + ex.getMessage());
			ex.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	// the same, with the values given apart as parameters of the statement's ? marks
	public synchronized boolean ExecuteUpdate(String _query, Object[] _args)
	{
		boolean ret = true;
		
		try
		{
			db.execSQL(_query, _args);
		}
		catch(SQLException ex)
		{
			MyLog.e("DBClass - ExecuteUpdate : " + ex.getMessage());
			ex.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	
	/**
	 * Same as ExecuteUpdate, but it opens the database if needed and then closes it only if it
	 * opened it here.
	 */
	public synchronized boolean FastExecuteUpdate(String _query)
	{
		boolean ret;
		boolean foundOpened = false;
		
		if(isDataBaseOpen())
			foundOpened = true;
		else
			OpenDb();
		
		ret = ExecuteUpdate(_query);
		
		if(!foundOpened)//se non avevo trovato il database già aperto lo richiudo
			CloseDb();
		
		return ret;
		
	}
	
	/**
	 * Changes the list in place and returns the same list. A row matches when its _nomeChiave
	 * value equals _valoreChiave ignoring case and it already holds the lowercased field. Example:
	 * key "id", value "5", field "Status" turns {id=5, status=open} into {id=5, status=closed}.
	 * Removing and re-adding at i keeps the row at its position.
	 */
	public ArrayList<Hashtable<String, String>> UpdateArraySingleColumn(ArrayList<Hashtable<String, String>> _arrDati, String _nomeChiave, String _valoreChiave, String _nomeCampoAggiornare, String _nuovoValoreCampoAggiornare)
	{
		Hashtable<String, String> hash;
		
		for(int i=0;i<_arrDati.size();i++)
		{
			hash = _arrDati.get(i);
			
			if(hash.containsKey(_nomeChiave) && hash.get(_nomeChiave).equalsIgnoreCase(_valoreChiave) && hash.containsKey(_nomeCampoAggiornare.toLowerCase()))
			{
				hash.remove(_nomeCampoAggiornare.toLowerCase());
				hash.put(_nomeCampoAggiornare.toLowerCase(), _nuovoValoreCampoAggiornare);
				
				_arrDati.remove(i);
				_arrDati.add(i, hash);
			}
		}
		
		return _arrDati;
	}
	
	public synchronized ArrayList<Hashtable<String, String>> FastExecuteQuery(String _query)
	{
		ArrayList<Hashtable<String, String>> arr;
		boolean foundOpened = false;
		
		if(isDataBaseOpen())
			foundOpened = true;
		else
			OpenDb();
		
		
		arr = ExecuteQuery(_query);
		
		if(!foundOpened)//se non avevo trovato il database già aperto lo richiudo
			CloseDb();
		
		return arr;
		
	}
	
	/**
	 * Builds one Hashtable per cursor row. A NULL column becomes "" because Hashtable rejects null
	 * values; other values are trimmed. If two column names are equal once lowercased, the later
	 * column overwrites the earlier one. On any exception the error is logged and the rows
	 * collected so far are returned, possibly none. The cursor is closed in finally.
	 */
	public synchronized ArrayList<Hashtable<String, String>> ExecuteQuery(String _query)
	{
		String colName, value;
		Cursor cur = null;
		Hashtable<String, String> hash;
		ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
        
		try
		{
			cur = db.rawQuery(_query, null);

	        if( cur.moveToFirst())
	        {
	            do
	            {
	                hash = new Hashtable<String, String>();

	                for (int i =0; i < cur.getColumnCount(); i++)
	                {
	                    colName = cur.getColumnName(i).toLowerCase();
	                    value = "";
	                    
	                    if(cur.getString(i)!=null)
	                    	value = cur.getString(i).trim();
	                    
	                    hash.put(colName, value);
	                }
	                arr.add(hash); 
	            }
	            while( cur.moveToNext());
	        }
		}
		catch(Exception ex)
		{
			MyLog.e("DBClass - ExecuteQuery : " + ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
	        if(cur != null && !cur.isClosed())
	        	cur.close(); 
		}
        
        return arr;
	}
	
	/**
	 * Creates the helper once, then opens only when there is no handle or the current one is
	 * closed.
	 */
	public void OpenDb()
	{
		if( m_openHelper == null )
		{
			m_openHelper = new DBOpenHelper(context);
		}
		
		
		
		if( db != null )
		{
			if( !db.isOpen() )
				doOpen();//Se database non aperto provo ad aprire
			else
			{
				//dovrebbe essere già aperto
			}
		}
		else
			doOpen();//se database null lo apro
	}
	
	/**
	 * Funzione che prova a fare delle temptative per aprire il database
	 * perchè potrebbe essere già aperto
	 * Il numero di tentativi è MAX_OPEN_TEMPTATIVES
	 */
    private void doOpen() 
    {
		// databaseOpened runs before the bound check, so when every attempt fails there are six
		// tries and five 200 ms sleeps (counter 1..5, then 6). Each failure logs the attempt
		// number.
		while (!databaseOpened() && (m_curTemptative <= MAX_OPEN_TEMPTATIVES) ) 
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("current_temptative", ""+m_curTemptative);
			FlurryAgent.onEvent("database_locked_found", map); 

			m_curTemptative++;
			try
			{
				Thread.sleep(200);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}//while
		
		// Reports a recovered lock only when an open succeeded after at least one failure: two
		// failures leave the counter at 3, which is sent.
		if( m_curTemptative > 1 && m_curTemptative <= MAX_OPEN_TEMPTATIVES)
		{
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("current_temptative", ""+m_curTemptative);
			FlurryAgent.onEvent("database_lock_bypassed", map); 

		}
		
		m_curTemptative = 1;
							
	}//private void doOpen
    
    /**
     * Proca di aprire il database e ritorna true se è riuscito a farlo False altrimenti
     * @return boolean
     */
    private boolean databaseOpened() 
    {
		  boolean ret = true;

		  try
		  {
			  // getWritableDatabase throws when it cannot open the file; any exception counts as a
			  // failed attempt, and db keeps its previous value.
			  db = m_openHelper.getWritableDatabase();
		  }
		  catch (Exception e) 
		  {
			  e.printStackTrace();
			  ret = false;
		  }
		  
		  return ret;
    }//private boolean databaseOpened
	
	/**
	 * Needs db to be non-null, so OpenDb must have run at least once.
	 */
	public void CloseDb()
	{
		     db.close();
	}    
}
