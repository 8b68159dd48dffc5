/*
 * Lists the points that belong to the area named in the 'skiarea' parameter. CaricaDati queries
 * the Point table for that area and binds the rows to a ListView through the inner ItemsAdapter. A
 * tapped row opens SchedaPOI with that row's fields plus a daskiarea marker, so the card's area
 * button returns here instead of opening another list. On configuration changes the layout is
 * rebuilt and reloaded, reusing the font loaded once.
 */
package eu.fenrelix.ds.arlib;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.utils.DBUtils;
import eu.fenrelix.ds.arlib.utils.POIUtils;

import it.cap.java.CapTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class SchedaSkiArea extends CustomActivity {
	
	Typeface mFont = null;

	int	m_wantedOrientation = -1;

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "SchedaSkiArea");
		params.put("timestamp", new CapTimer().getDateTime());

		FlurryAgent.onEvent("EVENT_Activity_Created", params);

		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar (go fullscreen)
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.scheda_skiarea);
		CaricaDati();
	}
	
	/**
	 * Rebuilds and refills the layout when the activity handles the configuration change itself.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.scheda_skiarea);
		CaricaDati();
	}

	// Keypress handler
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
			// Back button closes this one
			case KeyEvent.KEYCODE_BACK: {
				CloseMe();
				break;
			}
		}
		// Every key is reported as consumed; only Back closes the activity.
		return (true);
	}

	// Load datas from arguments passati
	private void CaricaDati() {

		if( mFont == null ) {
		    mFont = Typeface.createFromAsset(getAssets(), "fonts/EtelkaText.otf");
		} 

		// set font
		m_lu.setFont((ViewGroup)findViewById(R.id.mainLayout), mFont);
		
		String tmpSkiArea = m_parametriPassati.getString("skiarea");
		// The label depends on the winter or summer build and is joined to the area name with a
		// line-break tag.
		String labelSkiArea =  (LibProjectConstants.IS_WINTER_VERSION?getString(R.string.label_skiarea):getString(R.string.label_zona));
		m_lu.TextView_SetText(fV(R.id.txtSkiArea), labelSkiArea + "<br>" + tmpSkiArea);

		// Single quotes are doubled, so a name like L'Aquila stays one string literal; the
		// non-empty condition means an empty area name matches no rows.
		String sql = "select id_point, title, status, id_lifttype, descr, imgdetail, skiarea from Point where skiarea <> '' and skiarea = '"+tmpSkiArea.replace("'", "''")+"'";

		m_arrDati = m_db.FastExecuteQuery(sql);
		// The adapter and the click listener share m_arrDati, so a clicked position indexes the
		// same row that is displayed.
		m_itemsAdapter = new ItemsAdapter(this, R.layout.scheda_skiarea_riga, m_arrDati);

		ListView listaImpianti = (ListView) fV(R.id.listaImpianti);
		listaImpianti.setAdapter(m_itemsAdapter);

		listaImpianti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ApriSchedaImpianto(DBUtils.getValue(m_arrDati, position, "id_point"), DBUtils.getValue(m_arrDati, position, "title"), DBUtils.getValue(m_arrDati, position, "status"), DBUtils.getValue(m_arrDati, position, "descr"),DBUtils.getValue(m_arrDati, position, "imgdetail"), DBUtils.getValue(m_arrDati, position, "skiarea"));
			}
		});
	}

	private void ApriSchedaImpianto(String _id, String _title, String _status, String _desc, String _imgUrl, String _skiArea) {

		Intent scheda = new Intent(this, SchedaPOI.class);
		scheda.putExtra("id_impianto", _id);
		scheda.putExtra("impianto", _title);
		scheda.putExtra("dati", _desc);
		scheda.putExtra("status", _status);
		scheda.putExtra("imgurl", _imgUrl);
		scheda.putExtra("skiarea", _skiArea);
		// SchedaPOI checks only that this value is present, not what it is.
		scheda.putExtra("daskiarea", "1");

		startActivity(scheda);
	}

	private void CloseMe() {
		this.finish();
	}

	public void ButtonClickHandler(View v) {
		if (v.getId() == R.id.btnInfo) {
			ShowInfo();
		} else if (v.getId() == R.id.btnBack) {
			CloseMe();
		}
	}

	private void ShowInfo() {
		Intent i = new Intent(this, SchedaInfo.class);
		startActivity(i);
	}

	// CLASSE PER UN ITEM DELLA LISTA
	private ItemsAdapter	m_itemsAdapter;

	/**
	 * Turns each Point row into a list line with its title and an icon chosen from lift type and
	 * status.
	 */
	private class ItemsAdapter extends ArrayAdapter< Hashtable<String, String> > {

		private ArrayList< Hashtable<String, String> >	items;

		// Costruttore
		public ItemsAdapter(Context context, int textViewResourceId, java.util.ArrayList< Hashtable<String, String> > _items) {
			super(context, textViewResourceId, _items);
			this.items = _items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused; a new one is inflated only when none is offered.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.scheda_skiarea_riga, null);
			}

			// Prepare la riga con i dettagli della attivita
			String status = DBUtils.getValue(items, position, "status");
			// The lift type is parsed as an int and, with status, picks the drawable through
			// POIUtils.getPOIDrawableId2x.
			int id_lifttype = Integer.parseInt(DBUtils.getValue(items, position, "id_lifttype"));

			// Compose title
			m_lu.TextView_SetText(v.findViewById(R.id.txtImpianto), DBUtils.getValue(items, position, "title"));

			Drawable drawable = getResources().getDrawable(POIUtils.getPOIDrawableId2x(id_lifttype, status));
			ImageView img = (ImageView) v.findViewById(R.id.imgImpianto);
			img.setImageDrawable(drawable);
			
			// Rows are inflated outside mainLayout, so the font applied in CaricaDati does not
			// reach them and is applied to each row here.
			m_lu.setFont((ViewGroup)v, mFont);

			return v;
		}
	}

}
