/*
 * An options screen for point-of-interest display and update settings. CaricaDati fills a
 * point-type spinner, four toggles and a frequency spinner from the database. SalvaDati reads
 * those views back, stores the chosen type through LibProjectConstants, sets the global refresh
 * interval and writes the configuration table. SalvaDati indexes the lists that CaricaDati built,
 * so CaricaDati must have run first. Each exit through CloseMe, and each configuration change,
 * saves before the views are replaced. The refresh links set a global download request and then
 * close the screen.
 */
package eu.fenrelix.ds.arlib;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.beans.SpinnerSettingsBean;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.utils.DBUtils;
import eu.fenrelix.ds.arlib.utils.POIUtils;

import it.cap.java.CapTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class SchedaOpzioniPOI extends CustomActivity {
	
	Typeface mFont = null;
	/**
	 * Point-type rows with keys id_pointtype and description, in spinner order; SalvaDati maps the
	 * selected position back to an id through this list.
	 */
	ArrayList<Hashtable<String, String>> m_arrTipiPOI;
	/**
	 * Frequency rows from caricaArrayFrequenze, mapped from spinner position in the same way.
	 */
	ArrayList<Hashtable<String, String>> m_arrFreq;
	ItemsAdapter m_arrayAdapter;
	
	private boolean m_refreshingLayout=false;
	int m_wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	@Override
	public void onStart()
	{
	   super.onStart();
	   FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_KEY);
	}
	
	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// log dell'evento di creazione dell'activity
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("name", "SchedaOpzioniPOI");
		param.put("timestamp", new CapTimer().getDateTime());
	    FlurryAgent.onEvent("EVENT_Activity_Created", param);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.scheda_opt);
		
		CaricaDati();
	}
	

	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// salva la situazione a video prima di ricaricare il layout
		SalvaDati();
		// CaricaDati reads from the database, so saving first is what carries the user's unsaved
		// choices into the new layout.
		setContentView(R.layout.scheda_opt);
		CaricaDati();
	}
	
	private void CloseMe()
	{
		// Saving here means every exit persists the settings, whether it comes from the back key,
		// the back button or a refresh request.
		SalvaDati();
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Here the result of super is passed back; the back key still always runs CloseMe.
		boolean handled = super.onKeyDown(keyCode, event); // let the system handle it
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				CloseMe();
				break;
		}
		return handled;
	}
	
	private void CaricaDati()
	{
		if (mFont == null)
			mFont = Typeface.createFromAsset(getAssets(), "fonts/EtelkaText.otf");
		
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.mainLayout);
		m_lu.setFont(viewGroup, mFont);
		
		m_db.OpenDb();
		// The distinct join lists only point types that have at least one point.
		String query = " select distinct pointtypedescription.id_pointtype id_pointtype, pointtypedescription.description description, sort_field from pointtypedescription, point where pointtypedescription.id_pointtype = point.id_pointtype ";
		
		if (!LibProjectConstants.IS_WINTER_VERSION)
		{
			query += " union ";
			// Outside the winter version, a row with id 3434 and the localised label is added.
			// Single quotes in the label are doubled so it stays a valid SQL literal, and
			// sort_field -1 puts it ahead of rows with higher sort_field values.
			query += " select 3434 id_pointtype, '"+ getString(R.string.label_attivita).replace("'", "''") +"' description, -1 sort_field ";
		}
		
		// Both branches leave a trailing space, so the appended clause needs no leading one.
		query += "order by sort_field";
		m_arrTipiPOI = m_db.ExecuteQuery(query);
		
		// Costruiamo la backing data bean
		m_arrayAdapter = new ItemsAdapter(SchedaOpzioniPOI.this, R.layout.scheda_opt_spinner, m_arrTipiPOI);
		
		// Associo al campo il datasource
		Spinner sp = (Spinner) fV(R.id.spinnerPOIVis);
		sp.setAdapter(m_arrayAdapter);
		// Preselects the point type saved earlier.
		m_lu.Spinner_SetToValue(sp, m_arrTipiPOI, "id_pointtype", LibProjectConstants.getWantedIdPOIType());
		
		// This read has to happen before CloseDb; the toggles below are filled from its result.
		m_arrDati = m_db.FastExecuteQuery("select updateStartUp,liveUpdateEnabled,liveUpdateFrequency,fullPOIUpdateOnNextStartup,fullPOIUpdateOnEachStartup from Configuration");
		m_db.CloseDb();
		
		ToggleButton toggle = (ToggleButton) fV(R.id.toggleUpdateOnStartup);
		String value = getFirstValue("updatestartup");
		// A toggle is checked only when the stored value is exactly "1"; any other value leaves it
		// off.
		toggle.setChecked(value.equals("1"));
		
		toggle = (ToggleButton) fV(R.id.toggleEnabledLiveUpdate);
		value = getFirstValue("liveupdateenabled");
		toggle.setChecked(value.equals("1"));
		
		toggle = (ToggleButton) fV(R.id.toggleOnNextStartup);
		value = getFirstValue("fullpoiupdateonnextstartup");
		toggle.setChecked(value.equals("1"));
		
		toggle = (ToggleButton) fV(R.id.toggleOnEachStartup);
		value = getFirstValue("fullpoiupdateoneachstartup");       
		toggle.setChecked(value.equals("1"));
		
		// Associo al campo il datasource
		sp = (Spinner) fV(R.id.spinnerFrequency);
		m_arrFreq = caricaArrayFrequenze();
		
		// Customizzo la appearance
		SpinnerSettingsBean bean = new SpinnerSettingsBean();
		bean.setSpinnerSimple(true);
		bean.setColorTestoDropdown(R.color.black);
		bean.setColorTestoSpinnerPrimaRiga(R.color.black);
		bean.setColorTestoSpinnerSelezionato(R.color.black);
		
		// Visualizzo
		m_lu.SpinnerComplex_Carica(getApplicationContext(), sp, m_arrFreq, "val", bean, null, mFont);
		// Preselects by id: a stored "10" selects the row shown as "10 minuti".
		m_lu.Spinner_SetToValue(sp, m_arrFreq, "id", getFirstValue("liveupdatefrequency"));
	}
	
	private void SalvaDati()
	{
		// Salvo la tipologia di POI visualizzata
		// With no point in the database the list is empty and the wanted type is kept; the
		// settings below are saved all the same.
		if (m_arrTipiPOI.size()>0)
		{
			Spinner sp = (Spinner) fV(R.id.spinnerPOIVis);
			// The adapter was built on this same list, so the selected position indexes the
			// matching row.
			String vis_poitype = DBUtils.getValue(m_arrTipiPOI, sp.getSelectedItemPosition(), "id_pointtype");
			LibProjectConstants.setWantedIdPOIType(vis_poitype);
		}
			
		ToggleButton toggle = (ToggleButton) fV(R.id.toggleUpdateOnStartup);
		// The toggles are saved as "1" or "0", the same form CaricaDati checks for.
		String updatestartup = toggle.isChecked()?"1":"0"; 
		toggle = (ToggleButton) fV(R.id.toggleEnabledLiveUpdate);
		String liveupdateenabled = toggle.isChecked()?"1":"0";
		toggle = (ToggleButton) fV(R.id.toggleOnNextStartup);
		String fullpoiupdateonnextstartup = (toggle.isChecked())?"1":"0";
		toggle = (ToggleButton) fV(R.id.toggleOnEachStartup);
		String fullpoiupdateoneachstartup = toggle.isChecked()?"1":"0";
		
		Spinner sp = (Spinner) fV(R.id.spinnerFrequency);
		// The position maps to the row's minute id; for example, the third row gives "5".
		String liveupdatefrequency = DBUtils.getValue(m_arrFreq, sp.getSelectedItemPosition(), "id");
		// The frequency always goes to the database; the global refresh interval follows it
		// while live update is enabled and is 0 (no timer) while it is off.
		if (liveupdateenabled.equalsIgnoreCase("1"))
			Globals.setMinutesRefreshPOIs(Integer.parseInt(liveupdatefrequency));
		else
			Globals.setMinutesRefreshPOIs(0);
		
		// Example: with live update on and "30 minuti" selected, the interval becomes 30 and the
		// query ends "liveupdatefrequency = 30"; all values go in as unquoted numbers.
		String query = "update configuration set updatestartup = "+ updatestartup +", "
		+ " liveupdateenabled = " + liveupdateenabled + ", "
		+ " fullpoiupdateonnextstartup = " + fullpoiupdateonnextstartup +", "
		+ " fullpoiupdateoneachstartup = " + fullpoiupdateoneachstartup +", "
		+ " liveupdatefrequency = " + liveupdatefrequency;
	
		// The statement has no WHERE clause, so it sets these columns on every row of
		// configuration.
		m_db.FastExecuteUpdate(query);
	}
	
	// frequenze di aggiornamento: "id" in minuti, "val" testo visualizzato
	private ArrayList<Hashtable<String, String>> caricaArrayFrequenze()
	{
		// Six fixed entries in rising order; the label is singular for the 1-minute entry, and 60
		// minutes is shown as "1 ora".
		ArrayList<Hashtable<String, String>> arrFreq = new ArrayList<Hashtable<String, String>>();
		
		Hashtable<String, String> htVal = new Hashtable<String, String>();
		htVal.put("id", "1");
		htVal.put("val", "1 " + getString(R.string.label_minuto));
		arrFreq.add(htVal);
		
		Hashtable<String, String> htVal2 = new Hashtable<String, String>();
		htVal2.put("id", "3");
		htVal2.put("val", "3 " + getString(R.string.label_minuti));
		arrFreq.add(htVal2);
		
		Hashtable<String, String> htVal3 = new Hashtable<String, String>();
		htVal3.put("id", "5");
		htVal3.put("val", "5 " + getString(R.string.label_minuti));
		arrFreq.add(htVal3);
		
		Hashtable<String, String> htVal4 = new Hashtable<String, String>();
		htVal4.put("id", "10");
		htVal4.put("val", "10 " + getString(R.string.label_minuti));
		arrFreq.add(htVal4);
		
		Hashtable<String, String> htVal5 = new Hashtable<String, String>();
		htVal5.put("id", "30");
		htVal5.put("val", "30 " + getString(R.string.label_minuti));
		arrFreq.add(htVal5);
		
		Hashtable<String, String> htVal6 = new Hashtable<String, String>();
		htVal6.put("id", "60");
		htVal6.put("val", "1 " + getString(R.string.label_ora));
		arrFreq.add(htVal6);
		
		return arrFreq;
	}
	
	/**
	 * Only the back button is handled; it saves and closes.
	 */
	public void ButtonClickHandler(View view)
	{
		if (view.getId()==R.id.btnBack)
			CloseMe();
	}
	
	/**
	 * The text and the image of each refresh row trigger the same request, so either one can be
	 * tapped.
	 */
	public void TextViewClickHandler(View view)
	{
		if (view.getId()==R.id.txtRefreshFull)
			RefreshPOIRequested(Globals.DOWNLOAD_REQUEST_POI_FULL);
		else if (view.getId()==R.id.txtRefreshDelta)
			RefreshPOIRequested(Globals.DOWNLOAD_REQUEST_POI_DELTA);
	}
	
	public void ImageViewClickHandler(View view)
	{
		if (view.getId()==R.id.imgRefreshFull)
			RefreshPOIRequested(Globals.DOWNLOAD_REQUEST_POI_FULL);
		else if (view.getId()==R.id.imgRefreshDelta)
			RefreshPOIRequested(Globals.DOWNLOAD_REQUEST_POI_DELTA);
	}
	
	// _downloadType: 2 = aggiornamento completo, 1 = aggiornamento delta
	private void RefreshPOIRequested(int _downloadType)
	{
		// When offline, only a toast is shown; no request is set and the screen stays open.
		if (!isOnline())
			MessageToast(getString(R.string.message_toast_richiesta_connessione));
		else
		{
			// Highlights the tapped row: the full layout for a full request and the delta layout
			// for anything else.
			LinearLayout linearLayoutRefresh = (LinearLayout)fV(_downloadType==Globals.DOWNLOAD_REQUEST_POI_FULL?R.id.linearLayoutRefreshFull:R.id.linearLayoutRefreshDelta);
			linearLayoutRefresh.setBackgroundResource(R.drawable.z_customshape_blue);
			
			// The request is only recorded globally; CloseMe then saves the settings and finishes,
			// and this class does no downloading itself.
			Globals.setDownloadPOIRequest(_downloadType);
			
			CloseMe();
		}
	}
	
	// ------------------------
	// CLASSE DI ITEM ADAPTER
	// ------------------------
	// Per permettere di avere layout complessi nel menu di spinner
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {

		/**
		 * This is the same list as m_arrTipiPOI, so adapter positions match the rows SalvaDati
		 * reads.
		 */
		private ArrayList<Hashtable<String, String>> items;

		public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> _items) {
			super(context, textViewResourceId, _items);
			items = _items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row is reused; a row is inflated only when none is passed in.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.scheda_opt_spinner, null);
			}

			// The id is parsed to an int to choose the icon, and the added 3434 row goes through
			// the same path.
			int id_pointtype = Integer.parseInt(DBUtils.getValue(items, position, "id_pointtype"));
			
			View view_desc = v.findViewById(R.id.descTipoPOI);
			m_lu.TextView_SetText(view_desc, DBUtils.getValue(items, position, "description"));
			int id_img = POIUtils.getSplitterPOIDrawableId(id_pointtype);
			Drawable dra_img = getResources().getDrawable(id_img);
			ImageView img_view = (ImageView) v.findViewById(R.id.imgPOI);
			img_view.setImageDrawable(dra_img);
			
			// The font is applied on every bind, to new and reused rows alike.
			m_lu.setFont((ViewGroup) v, mFont);

			return v;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Drop-down rows use the same layout and binding as the closed spinner, so both show
			// an icon and a description.
			return getView(position, convertView, parent);
		}
	}
}
