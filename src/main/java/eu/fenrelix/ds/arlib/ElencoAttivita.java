/*
 * Shows a list of activities read from the local database and opens a detail screen for the one
 * tapped. The list holds either the activities linked to one category and one lift, or those
 * matching the search filters passed in. onCreate and onConfigurationChanged both set the layout
 * and then call CaricaDati, which picks the mode by whether a category_id parameter is present.
 * Each loader opens the database and fills m_arrDati. It then shows either the list or the
 * no-results text and installs its adapter plus a click listener that reads the same m_arrDati. It
 * closes the database in finally. A Flurry session runs from onStart to onStop.
 */
package eu.fenrelix.ds.arlib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.utils.ImageUtils;
import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.utils.DBUtils;
import eu.fenrelix.ds.arlib.utils.POIUtils;
import eu.fenrelix.ds.arlib.utils.StorageUtils;

import it.cap.java.CapTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ElencoAttivita extends CustomActivity
{

	/**
	 * Only one of the two adapters is created, depending on which loader ran.
	 */
	private ItemsAdapterDaCat m_itemsAdapterDaCat;
	private ItemsAdapterDaSearch m_itemsAdapterDaSearch;

	/**
	 * Loaded once by CaricaDati and reused after configuration changes and by both adapters for
	 * every row.
	 */
	Typeface mFont = null;

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with onEndSession in onStop, so the session covers the time the activity is
		// visible.
		FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_KEY);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("name", "ElencoAttivita");              // Popolo la struttura dati con il nome della activity
		eventParams.put("timestamp", (new CapTimer()).getDateTime()); // Popolo la struttura dati con la data e l'ora
		FlurryAgent.onEvent("EVENT_Activity_Created", eventParams); // Creo l'evento per Flurry

		// Window features must be requested before setContentView, so this order cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.elenco_attivita);

		// setup display.
		m_display = Globals.obtainDisplayObject(this.getApplicationContext());

		// Runs after setContentView because it looks up views in the freshly inflated layout.
		CaricaDati();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again for the new configuration, so the data is reloaded to
		// repopulate the new views.
		setContentView(R.layout.elenco_attivita);
		CaricaDati();
	}

	private void CaricaDaCat(){
		final String cat_id = m_parametriPassati.getString("category_id");
		final String lift_id = m_parametriPassati.getString("lift_id");

		m_db.OpenDb();

		try {

			final String lang = getLangCode(this.m_db);
			// Parsing to long means only a number, not the raw parameter text, is placed in the
			// SQL.
			final long catId = Long.parseLong(cat_id);

			String query = "select name"+lang+" name from categories where category_id = " + catId;
			// If the category does not exist, get(0) throws; the catch below swallows it and the
			// screen stays unfilled.
			final Hashtable<String,String> riga = m_db.ExecuteQuery(query).get(0);
			m_lu.TextView_SetText(fV(R.id.txtTitoloCat), riga.get("name"));

			final ImageView img = (ImageView) fV(R.id.iconaCat);
			final String pathAndFile = StorageUtils.IMG_FOLDER + cat_id + "_" + lang + ".jpg";
			// Stays true when the cached image is missing or fails to load, so the bundled
			// drawable for the category is used.
			boolean goDefault = true;

			if(new File(pathAndFile).exists()) {
				final ImageUtils uti = new ImageUtils();
				try {
					// Scales the file to 85 by 85, then rounds its corners with radius 10.
					img.setImageBitmap(uti.getRoundedCornerBitmap(uti.FileToBitmap(this.getApplicationContext(), pathAndFile,85,85), 10));
					goDefault = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if(goDefault){
				img.setImageDrawable(getResources().getDrawable(
						POIUtils.getActivityPOIDrawableId2x(Integer.valueOf(cat_id).intValue())
						));
			}

			// If lift_id is absent or not numeric, this throws after the title and icon were
			// already set, and no list is shown.
			final long liftId = Long.parseLong(lift_id);

			query = " select activity_id, title_"+lang+" title from activities where activity_id in (select activity_id from activitycategory where category_id = " + catId + ")" +
					" and activity_id in (select activity_id from activitylift where lift_id = " + liftId + ")" +
					" order by title_"+lang+"";

			m_arrDati = m_db.ExecuteQuery(query);

			// These two lines are complementary: with zero rows only the no-results text is
			// visible, otherwise only the list.
			fV(R.id.txtRisultatiNonTrovati).setVisibility((m_arrDati.size() > 0) ? View.GONE : View.VISIBLE);
			fV(R.id.listaAct).setVisibility((m_arrDati.size() == 0) ? View.GONE : View.VISIBLE);

			if(m_arrDati.size() > 0){
				m_itemsAdapterDaCat = new ItemsAdapterDaCat(this, R.layout.elenco_attivita_riga, m_arrDati);

				final ListView list = (ListView) fV(R.id.listaAct);
				list.setAdapter(m_itemsAdapterDaCat);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id ){
						ApriSchedaAttivita(
								DBUtils.getValue(m_arrDati, position, "title")
								, DBUtils.getValue(m_arrDati, position, "activity_id")
								);
					}
				});
			}

		} catch (final Exception ex) {
			ex.printStackTrace();
		} finally {
			m_db.CloseDb();
		}

	}

	private void CaricaDaSearch(){
		final String elencoValley = m_parametriPassati.getString("elenco_valley");
		final String elencoCat = m_parametriPassati.getString("elenco_cat");
		final String elencoHB = m_parametriPassati.getString("elenco_hb");
		final String elencoTarget = m_parametriPassati.getString("elenco_target");

		m_lu.TextView_SetText(fV(R.id.txtTitoloCat), getString(R.string.label_risultati_ricerca));
		fV(R.id.iconaCat).setVisibility(View.GONE);

		m_db.OpenDb();

		try {

			String whereCnd = "";
			// An empty filter string adds no condition. A null one throws here and is caught
			// below, leaving the title set but no list.
			if(!elencoValley.equals("")){
				whereCnd += " and valley_code in (" + quotedList(elencoValley) + ") ";
			}
			if(!elencoCat.equals("")){
				whereCnd += " and category_id in (" + numberList(elencoCat) + ") ";
			}
			if(!elencoHB.equals("")){
				whereCnd += " and heartbeat_code in (" + quotedList(elencoHB) + ") ";
			}
			if(!elencoTarget.equals("")){
				whereCnd += " and target_code in (" + quotedList(elencoTarget) + ") ";
			}

			final String lang = getLangCode(this.m_db);

			// Joins each link table on activity_id. DISTINCT is taken over activity_id, title and
			// category_id, so an activity in two matching categories appears twice, once per
			// category.
			final String query = " select distinct activities.activity_id activity_id, title_"+lang+" title, category_id from activities, activityvalley, activitycategory, activitytarget, activityheartbeat " +
					" where  activities.activity_id = activityvalley.activity_id and " +
					" activities.activity_id = activitycategory.activity_id and " +
					" activities.activity_id = activitytarget.activity_id and " +
					" activities.activity_id = activityheartbeat.activity_id " +
					whereCnd + 
					" order by title_"+lang+"";

			m_arrDati = m_db.ExecuteQuery(query);

			fV(R.id.txtRisultatiNonTrovati).setVisibility((m_arrDati.size() > 0) ? View.GONE : View.VISIBLE);
			fV(R.id.listaAct).setVisibility((m_arrDati.size() == 0) ? View.GONE : View.VISIBLE);

			if(m_arrDati.size() > 0){
				m_itemsAdapterDaSearch = new ItemsAdapterDaSearch(this, R.layout.elenco_ricerca_attivita_riga, m_arrDati);

				final ListView list = (ListView) fV(R.id.listaAct);
				list.setAdapter(m_itemsAdapterDaSearch);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id ){
						ApriSchedaAttivita(
								DBUtils.getValue(m_arrDati, position, "title")
								, DBUtils.getValue(m_arrDati, position, "activity_id")
								);
					}
				});
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		} finally {
			m_db.CloseDb();
		}
	}

	/**
	 * Doubles each apostrophe, then turns each comma into a quote-comma-quote. For example, a,b'c
	 * becomes 'a','b''c'. Spaces are kept, so a, b gives 'a',' b'.
	 */
	private static String quotedList(final String csv){
		return "'" + csv.replace("'", "''").replace(",", "','") + "'";
	}

	/**
	 * Each part is trimmed and parsed to long, so " 3, 7" gives 3,7. A non-numeric or empty part
	 * throws NumberFormatException, which the caller's catch absorbs.
	 */
	private static String numberList(final String csv){
		final StringBuilder sb = new StringBuilder();
		for (final String part : csv.split(",")) {
			if (sb.length() > 0) sb.append(',');
			sb.append(Long.parseLong(part.trim()));
		}
		return sb.toString();
	}

	private void CaricaDati(){
		if(mFont==null) mFont = Typeface.createFromAsset(getAssets() ,"fonts/EtelkaText.otf");

		final ViewGroup root = (ViewGroup) findViewById(R.id.mainLayout);
		m_lu.setFont(root, mFont);

		// Presence of category_id selects the category-and-lift mode. Otherwise the search
		// parameters are used.
		final String id_cat = m_parametriPassati.getString("category_id");
		if(id_cat != null)
			CaricaDaCat();
		else
			CaricaDaSearch();
	}

	/**
	 * The same Flurry event name is logged whichever mode built the list. The activity id is
	 * passed on as the string read from the row.
	 */
	private void ApriSchedaAttivita(final String title, final String act_id){
		final Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("attivita", title);
		FlurryAgent.onEvent("EVENT_Scheda_ACTIVITY_da_CAT", eventParams);

		final Intent intent = new Intent(getApplicationContext(), SchedaAttivita.class);
		intent.putExtra("activity_id", act_id);
		startActivity(intent);
	}

	private class ItemsAdapterDaSearch extends ArrayAdapter<Hashtable<String, String>> {

		/**
		 * This is the list handed to the constructor, the same one held in m_arrDati when the
		 * adapter was built.
		 */
		private ArrayList<Hashtable<String, String>> items;

		public ItemsAdapterDaSearch(final Context context, final int textViewResourceId, final ArrayList<Hashtable<String, String>> _items) {
			super(context, textViewResourceId, _items);
			this.items = _items;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {

			View v = convertView;

			// Inflates a row only when no recycled view is offered, then rebinds the icon, title
			// and font on every call.
			if (v == null){
				final LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.elenco_ricerca_attivita_riga, null);
			}

			final ImageView img = (ImageView) v.findViewById(R.id.imgAttivita);
			// The row icon comes from the row's category_id, parsed as an int.
			img.setImageDrawable(getResources().getDrawable(POIUtils.getActivityPOIDrawableId2x(Integer.valueOf(DBUtils.getValue(items, position, "category_id")).intValue())));

			final View vw = v.findViewById(R.id.txtTitolo);
			m_lu.TextView_SetText(vw, DBUtils.getValue(items, position, "title")); 

			// Applied on every call because a recycled view is treated the same as a fresh one.
			m_lu.setFont((ViewGroup)v, mFont);

			return v;
		}
	}

	private class ItemsAdapterDaCat extends ArrayAdapter<Hashtable<String, String>> {

		private ArrayList<Hashtable<String, String>> items;

		public ItemsAdapterDaCat(final Context context, final int textViewResourceId, final ArrayList<Hashtable<String, String>> _items) {
			super(context, textViewResourceId, _items);
			this.items = _items;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {

			View v = convertView;

			if (v == null){
				final LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.elenco_attivita_riga, null);
			}

			final View vw = v.findViewById(R.id.txtTitolo);
			m_lu.TextView_SetText(vw, DBUtils.getValue(items, position, "title")); 

			m_lu.setFont((ViewGroup)v, mFont);

			return v;
		}
	}

	private void CloseMe() {
		finish();
	}

	// gestisce la pressione di una chiave sulla tastiera.
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The result of super is ignored. Every key is reported as handled, and BACK finishes this
		// screen directly.
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CloseMe();
			break;
		}
		return true;
	}

	/**
	 * Dispatches on the clicked view's id. Ids other than btnInfo and btnBack do nothing.
	 */
	public void ButtonClickHandler(final android.view.View target) {
		if (target.getId() == R.id.btnInfo) {
			ShowInfo();
		}else if (target.getId() == R.id.btnBack) {
			CloseMe();
		}
	}

	private void ShowInfo() {
		final Intent info= new Intent(this, SchedaInfo.class);
		startActivity(info);
	}

}
