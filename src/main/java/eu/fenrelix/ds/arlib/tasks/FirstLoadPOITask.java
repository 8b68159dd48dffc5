/*
 * Loads the point data bundled in the app assets into a caller-supplied DBClass on a background
 * thread, then hands the result bean to a POIRefreshTaskEnded callback. doInBackground parses the
 * asset stream, bulk-inserts points, replaces point types by id, saves the data version to
 * Configuration and, outside the winter build, loads activity data from a second asset stream. All
 * of this shares one transaction committed only if every step succeeded. The Point table is not
 * emptied first, and setTaskEnded must be called before the task finishes for the callback to run.
 */
package eu.fenrelix.ds.arlib.tasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.ds.arlib.R;
import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.beans.POIRefreshResultBean;
import eu.fenrelix.ds.arlib.beans.POITypeBean;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;
import eu.fenrelix.ds.arlib.interfaces.POIRefreshTaskEnded;
import eu.fenrelix.ds.arlib.poi.POIDownloader;
import eu.fenrelix.ds.arlib.utils.MyLog;

import java.util.Enumeration;

/**
 * This class defines the first load of POI,
 * NOTE: Winter version doesn't loads Poi Activity here.
 */
public class FirstLoadPOITask extends AsyncTask<Integer, Integer, Boolean> {

	/**
	 * Supplied by the caller; this task opens it before writing and closes it when done.
	 */
	private DBClass task_db;
	private POIRefreshResultBean taskResult;

	private Context m_Context;
	
	private POIRefreshTaskEnded taskEnded;
	
	public FirstLoadPOITask(DBClass _db, Context _ctx){
		task_db = _db;
		m_Context = _ctx;
	}
	
	public void setTaskEnded(POIRefreshTaskEnded _taskEnded){
		taskEnded = _taskEnded;
	}

	/**
	 * Turns an SQLException into false so the result can be chained through okInsert; other
	 * exceptions reach the catch in doInBackground.
	 */
	private boolean executeBoundUpdate(String sql, Object... args) {
		try {
			task_db.getDatabase().execSQL(sql, args);
			return true;
		} catch (SQLException ex) {
			MyLog.e("FirstLoadPOITask - SQLException : " + ex.getMessage());
			return false;
		}
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
	
		POIDownloader poiDownloader = new POIDownloader(m_Context);

		// Reads points from the assets stream, not from the network.
		taskResult = poiDownloader.LoadPOIVectors(CustomActivity.getInputStreamAssetsPOIs(m_Context));

		MyLog.d("FirstLoadPOITask - recuperati poi da assets");
		if (taskResult.isResultOK()) {
			String lastPOIUpdate = poiDownloader.getPOIVersion();
			Enumeration<POIBean> e = poiDownloader.getPOIs();
			task_db.OpenDb();
			task_db.getDatabase().beginTransaction();
			try {
				int i = task_db.ExecuteMassivePOIInsert(e);
				// An insert count of zero counts as failure.
				boolean okInsert = (i > 0 ? true : false);
				MyLog.d("FirstLoadPOITask - inseriti poi");
				Enumeration<POITypeBean> et = poiDownloader.getPOITypes();
				POITypeBean type;
				// cancellazione poitypes
				String wherecnd = "";
				while (et.hasMoreElements()) {
					type = et.nextElement();
					// Builds the id list, e.g. types 2 and 5 give "2,5," and then "in (2,5)" once
					// the trailing comma is dropped.
					wherecnd += type.getIdType() + ",";
				}
				if (!wherecnd.equals("")) {
					MyLog.d("FirstLoadPOITask - cancellati poitypes");
					okInsert = okInsert && task_db.ExecuteUpdate("delete from PointTypeDescription where id_pointtype in ("
							+ wherecnd.substring(0, wherecnd.length() - 1) + ")");
					// inserimento poitypes
					Enumeration<POITypeBean> et1 = poiDownloader.getPOITypes();
					while (et1.hasMoreElements() && okInsert) {
						// Types are counted too, so the reported total is points plus types plus
						// activities, e.g. 100, 5 and 20 give 125.
						i++;
						POITypeBean poiType = et1.nextElement();
						if (okInsert)
							okInsert = executeBoundUpdate(
									"insert into PointTypeDescription (id_pointtype, description, sort_field) values (?, ?, ?)",
									poiType.getIdType(), poiType.getDescription(), poiType.getOrdinamento());
					}
					MyLog.d("FirstLoadPOITask - inseriti poitypes");
				}
				// aggiornamento data ultimo aggiornamento
				if (okInsert)
					okInsert = executeBoundUpdate("update Configuration set lastPOIupdate = ?", lastPOIUpdate);

                // Winter version doesn't need activities, avoid loading them
                if (okInsert && !LibProjectConstants.IS_WINTER_VERSION){
                    // taskResult is replaced by the activity result, and its count is added to the
                    // running total.
                    taskResult = poiDownloader.LoadPOIActivityVectors(task_db, CustomActivity.getInputStreamAssetsActivityPOIs(m_Context), true);
                    okInsert = taskResult.isResultOK();
                    i += taskResult.getReceivedPOIs();
                }
				
				if (okInsert){
					taskResult.setReceivedPOIs(i);
					// The only place that marks the transaction for commit.
					task_db.getDatabase().setTransactionSuccessful();	//TRANSACTION COMMAND
				} else{
					taskResult.setResultOK(false);
					taskResult.setResultMessage(task_db.getContext().getString(R.string.poi_errore_salvataggio));
					taskResult.setReceivedPOIs(0);
				}
			} catch (Exception ex) {
				// Any exception reports the initial-load error; the finally block rolls back.
				taskResult.setResultOK(false);
				taskResult.setResultMessage(task_db.getContext().getString(R.string.poi_errore_iniziali));
				taskResult.setReceivedPOIs(0);
			} finally {
				// The database is opened only in this branch, so it is also closed only here,
				// after the transaction ends.
				task_db.getDatabase().endTransaction();
				task_db.CloseDb();
			}
		} else {
			taskResult.setResultOK(false);

			taskResult.setResultMessage(task_db.getContext().getString(R.string.poi_errore_iniziali));
			taskResult.setReceivedPOIs(0);
		}
		// Returns the success flag, though onPostExecute passes the whole bean regardless.
		return taskResult.isResultOK();
	}

	@Override
	protected void onPostExecute(Boolean res) {
		// Runs on the UI thread; nothing is reported if no callback was set.
		if(taskEnded != null) taskEnded.onTaskEnded(taskResult);
	}

}
