/*
 * Shows a progress dialog, then on a background thread downloads point data from the web service
 * address kept in the Configuration table and writes it to the local database inside a single
 * transaction. AggiornaPoi builds the dialog text and starts the inner AsyncTask. Its
 * doInBackground reads the configuration, downloads, replaces rows in Point and
 * PointTypeDescription, saves the new data version and, outside the winter build, may reload
 * activity data. onPostExecute closes the dialog and passes the result bean to the listener, which
 * must be set before the task ends to be told.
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
import eu.fenrelix.ds.arlib.interfaces.POIUpdateFinishedListener;
import eu.fenrelix.ds.arlib.poi.POIDownloader;
import eu.fenrelix.ds.arlib.utils.DBUtils;
import eu.fenrelix.ds.arlib.utils.MyLog;

import it.cap.java.CapTimer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines a generic POI Download.
 */
public class DownloadPOITask {

	private android.content.Context context;
	private POIUpdateFinishedListener myPOIUpdateFinishedListener = null;
	/**
	 * True empties and refills the whole Point table and ignores the stored versions; false
	 * performs a delta update by point id.
	 */
	private boolean m_fullUpdate = false;

	public DownloadPOITask(Context _context, boolean _fullUpdate) {
		context = _context;
		m_fullUpdate = _fullUpdate;
	}

	public void AggiornaPoi() {

		String dialogString = context.getString(R.string.progress_updating_pois);
		// The "|EXT|" placeholder in the progress text becomes the full-update suffix, or is
		// removed for a delta update.
		dialogString = dialogString.replace("|EXT|",
				m_fullUpdate ? context.getString(R.string.progress_updating_pois_full) : "");
		CustomActivity.StaticShowSimpleProgressDialog(context, dialogString);
		RicezionePOITask rpt = new RicezionePOITask(context, m_fullUpdate);
		// The integer parameter is not read by doInBackground.
		rpt.execute(1);
	}

	/**
	 * Inner class so that onPostExecute can reach the listener field of the outer instance; all
	 * database work runs off the UI thread.
	 */
	private class RicezionePOITask extends AsyncTask<Integer, Integer, Boolean> {

		private DBClass task_db;
		private POIRefreshResultBean taskResult;
		private boolean task_fullUpdate;

		public RicezionePOITask(Context context, boolean _fullUpdate) {
			task_db = new DBClass(context);
			task_fullUpdate = _fullUpdate;
		}

		/**
		 * Turns an SQLException into false so callers can chain the result through okInsert and
		 * skip the commit; any other exception reaches the catch in doInBackground.
		 */
		private boolean executeBoundUpdate(String sql, Object... args) {
			try {
				task_db.getDatabase().execSQL(sql, args);
				return true;
			} catch (SQLException ex) {
				MyLog.e("RicezionePOITask - SQLException : " + ex.getMessage());
				return false;
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			POIDownloader poiDownloader = new POIDownloader(context);

			task_db.OpenDb();

			ArrayList<Hashtable<String, String>> arrDati = task_db.ExecuteQuery("select * from Configuration");
			String urlWS = DBUtils.getFirstValue(arrDati, "urlWS");
			String urlActPOI = DBUtils.getFirstValue(arrDati, "urlActivityPOI");

            // With fake points on, a fixed test address is used and a full update is forced.
            if (LibProjectConstants.USES_FAKE_POIS) {
                urlWS = "http://www.poi-test.example/tmp/fakepois.xml";
                task_fullUpdate = true;
            }
            MyLog.d(LibProjectConstants.TAG, "url POIS: " + urlWS);
            // A full update passes "0" instead of the stored lastPOIupdate value.
            String lastPOIUpdate = task_fullUpdate ? "0" : DBUtils.getFirstValue(arrDati, "lastPOIupdate");
			String lastPOIActivityUpdate = "";
			if (!LibProjectConstants.IS_WINTER_VERSION) {
				lastPOIActivityUpdate = task_fullUpdate ? "0" : DBUtils.getFirstValue(arrDati, "lastPOIActivityUpdate");
			}
			int i = 0;
			taskResult = poiDownloader.LoadPOIVectors(urlWS, lastPOIUpdate);
			MyLog.d("RicezionePOITask - scaricati poi");
			if (taskResult.isResultOK()) {
				// The version reported by the downloader is kept so it can be written to
				// Configuration once the inserts succeed.
				lastPOIUpdate = poiDownloader.getPOIVersion();

				boolean okInsert = true;
				// All deletes and inserts share one transaction; endTransaction only commits if
				// setTransactionSuccessful was reached, so any failure keeps the previous table
				// content.
				task_db.getDatabase().beginTransaction();
				try {
					String wherecnd;
					Enumeration<POIBean> e = poiDownloader.getPOIs();
					POIBean poi;
					if (task_fullUpdate) { // Full update, the poi table is
											// removed and completely refilled
                        task_db.getDatabase().delete("Point", null, null);
						MyLog.d("RicezionePOITask - cancellati poi");
						// The returned count of inserted rows is the only success test here, so an
						// empty download in full mode rolls back.
						i = task_db.ExecuteMassivePOIInsert(e);
						okInsert = (i > 0 ? true : false);
						MyLog.d("RicezionePOITask - inseriti poi");
					} else { // Delta update, the removed pois are firstly deleted, then the downloaded pois are inserted
						// Builds the id list, e.g. ids 4 and 7 give "4,7,", and the trailing comma
						// is dropped to give "in (4,7)"; deleting then inserting replaces changed
						// points and adds new ones.
						wherecnd = "";
						while (e.hasMoreElements()) {
							poi = e.nextElement();
							wherecnd += poi.getIdPoint() + ",";
						}
						if (!wherecnd.equals("")) {
							okInsert = task_db.ExecuteUpdate("delete from Point where id_point in ("
									+ wherecnd.substring(0, wherecnd.length() - 1) + ")");
							// A fresh enumeration is needed because the first one was used up
							// building the id list.
							e = poiDownloader.getPOIs();
							while (e.hasMoreElements() && okInsert) {
								i++;
								poi = e.nextElement();
								if (okInsert)
									okInsert = task_db.ExecuteUpdate(poi.getQuery4Insert().replace("<perc>",
											"" + poi.getPercAltitude()));
							}
						}
					}

					// Point types are handled the same way in both modes: delete the received ids,
					// then insert them again with bound parameters.
					Enumeration<POITypeBean> et = poiDownloader.getPOITypes();
					POITypeBean type;
					// cancellazione poitypes
					wherecnd = "";
					while (et.hasMoreElements()) {
						type = et.nextElement();
						wherecnd += type.getIdType() + ",";
					}
					if (!wherecnd.equals("")) {
						MyLog.d("RicezionePOITask - cancellati poitypes");
						// The && short-circuits, so no delete runs after an earlier failure.
						okInsert = okInsert && task_db.ExecuteUpdate("delete from PointTypeDescription where id_pointtype in ("
								+ wherecnd.substring(0, wherecnd.length() - 1) + ")");
						// inserimento poitypes
						Enumeration<POITypeBean> et1 = poiDownloader.getPOITypes();
						while (et1.hasMoreElements() && okInsert) {
							POITypeBean poiType = et1.nextElement();
							if (okInsert)
								okInsert = executeBoundUpdate(
										"insert into PointTypeDescription (id_pointtype, description, sort_field) values (?, ?, ?)",
										poiType.getIdType(), poiType.getDescription(), poiType.getOrdinamento());
						}
						MyLog.d("RicezionePOITask - inseriti poitypes");
					}

					if (okInsert) {
						// aggiornamento data ultimo aggiornamento
						okInsert = executeBoundUpdate("update Configuration set lastPOIupdate = ?", lastPOIUpdate);

						// UPDATE STATS
						taskResult.setReceivedPOIs(i);

						if (!LibProjectConstants.IS_WINTER_VERSION) {
							// aggiornamento pointactivities
							CapTimer tim = new CapTimer();
							// Activities are reloaded when the first eight characters of the
							// current date-time differ from the stored lastPOIActivityUpdate
							// value, or on a full update.
							String curDate = tim.getDateTime().substring(0, 8);
							boolean scaricaActivityPoi = false;
							if (!curDate.equals(lastPOIActivityUpdate))
								scaricaActivityPoi = true;
							if (taskResult.isResultOK() && (scaricaActivityPoi || task_fullUpdate)) {
								// taskResult is replaced by the activity result, whose count then
								// adds the point count, e.g. 3 points and 10 activities give 13.
								taskResult = poiDownloader.LoadPOIActivityVectors(task_db, urlActPOI);
								okInsert = taskResult.isResultOK();
								if (okInsert)
									taskResult.setReceivedPOIs(taskResult.getReceivedPOIs() + i);
							}
						}
					}

					if (okInsert) { // TRANSACTION COMMAND
						task_db.getDatabase().setTransactionSuccessful();
					}

				} catch (Exception ex) {
					// Any other exception also counts as failure, and the finally block then rolls
					// back.
					okInsert = false;
					MyLog.e("RicezionePOITask - Exception : " + ex.getMessage());
					ex.printStackTrace();
				} finally {
					task_db.getDatabase().endTransaction();
				}
				// On a failed save the message becomes the save error and the reported count is
				// reset.
				if (!okInsert) {
					taskResult.setResultOK(false);
					taskResult.setResultMessage(task_db.getContext().getString(R.string.poi_errore_salvataggio));
					taskResult.setReceivedPOIs(0); // CLEAR RECEIVED POIs
				}
			} else {
				// A failed download leaves the database untouched and reports the network error.
				taskResult.setResultOK(false);
				taskResult.setResultMessage(task_db.getContext().getString(R.string.poi_errore_network));
				taskResult.setReceivedPOIs(0);
			}
			// The outcome reaches the listener through taskResult, not through the return value.
			task_db.CloseDb();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			// Runs on the UI thread after doInBackground, closing the dialog whatever the outcome.
			CustomActivity.StaticCloseSimpleProgressDialog(context);
			if (myPOIUpdateFinishedListener != null) {
				myPOIUpdateFinishedListener.onPOIUpdateFinished(taskResult);
			}
		}
	}

	public void setPOIUpdateFinishedListener(POIUpdateFinishedListener l) {
		myPOIUpdateFinishedListener = l;
	}
}
