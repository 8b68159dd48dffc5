/*
 * Shows a detail card for one point whose name, description, status, image URL and area name are
 * read as strings from m_parametriPassati. CaricaDati fills the layout and starts a background
 * download of the detail image, whose result FineDownloadImmagine posts back on the UI thread. It
 * also queries the database for the activity categories linked to the point, and
 * IterateOnActiIcons assigns them to the image views of the category holder in layout order. Taps
 * go through ButtonClickHandler to the category list, the area card or the info screen.
 */
package eu.fenrelix.ds.arlib;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

import eu.fenrelix.arlib.utils.ImageUtils;
import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.utils.POIUtils;
import eu.fenrelix.ds.arlib.utils.StorageUtils;

import it.cap.java.CapTimer;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class SchedaPOI extends CustomActivity {

	String									id_impianto;
	String									lang;
	/**
	 * Downloaded detail image; it stays set across reloads in onConfigurationChanged, so
	 * ScaricaImmagine skips the network fetch once it holds a bitmap.
	 */
	Bitmap m_imgDetail = null;
	String m_imgUrl = "";

	/**
	 * Area name passed on by ApriSchedaSkiArea; it is set only when status is open or closed,
	 * which are also the only cases where the area button stays visible.
	 */
	String m_SkiArea = "";
	/**
	 * True when any 'daskiarea' value was passed, as SchedaSkiArea does; the area button then
	 * closes this card, returning to the list beneath instead of stacking a new one.
	 */
	boolean daSkiArea = false;
	
	Typeface mFont = null;
	private boolean	m_refreshingLayout						= false;

	// to know the wanted orientation of the new layout
	int							m_wantedOrientation										= -1;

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
		params.put("name", "SchedaPOI");
		params.put("timestamp", new CapTimer().getDateTime());

		FlurryAgent.onEvent("EVENT_Activity_Created", params);

		
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar (go fullscreen)
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Both window changes above must come before setContentView, because requestWindowFeature
		// fails once content has been set.
		setContentView(R.layout.scheda_poi);
		CaricaDati();

	}

	/**
	 * When the activity handles a configuration change itself, the layout is rebuilt and refilled;
	 * the cached font and image in the fields are reused.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.scheda_poi);
		CaricaDati();
	}

	private void CloseMe() {
		this.finish();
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
		// Every key is reported as consumed after the base handler runs; only Back does anything
		// extra.
		return (true);
	}

	// Load datas
	private void CaricaDati() {
		
		// The font is loaded from assets once and kept for later reloads.
		if( mFont == null ) {
		    mFont = Typeface.createFromAsset(getAssets(), "fonts/EtelkaText.otf");
		} 

		// set font
		m_lu.setFont((ViewGroup)findViewById(R.id.mainLayout), mFont);
		
		id_impianto = m_parametriPassati.getString("id_impianto");
		String tmp_impianto = m_parametriPassati.getString("impianto");
		String tmp_dati = m_parametriPassati.getString("dati");
		String status = m_parametriPassati.getString("status");
		m_imgUrl = m_parametriPassati.getString("imgurl");
		String tmpSkiArea = m_parametriPassati.getString("skiarea");
		
		daSkiArea = m_parametriPassati.getString("daskiarea") != null;

		// Case is ignored, so 'OPEN' counts as open; any other value hides both header rows and
		// the area button.
		if (status.equalsIgnoreCase("open")) {
			// Hide 'close header' line
			fV(R.id.linearLayoutClose).setVisibility(View.GONE);
			m_SkiArea = tmpSkiArea;
		} else if (status.equalsIgnoreCase("closed")) {
			// Hide 'open header' line
			fV(R.id.linearLayoutOpen).setVisibility(View.GONE);
			m_SkiArea = tmpSkiArea;
		} else {
			fV(R.id.linearLayoutClose).setVisibility(View.GONE);
			fV(R.id.linearLayoutOpen).setVisibility(View.GONE);
			fV(R.id.btnSkiArea).setVisibility(View.GONE);
		}

		m_lu.TextView_SetText(fV(R.id.txtImpianto), tmp_impianto);
		m_lu.TextView_SetText(fV(R.id.txtDati), tmp_dati);

		// The check allows a layout variant without the image block; the download starts only with
		// a non-empty URL and isOnline() true, otherwise the block is hidden.
		if (fV(R.id.linearImgDetail) != null) {
			if (!m_imgUrl.equals("") && isOnline())
				ScaricaImmagine();
			else
				fV(R.id.linearImgDetail).setVisibility(View.GONE);
		}
		
		if (LibProjectConstants.IS_WINTER_VERSION) {
			// IS WINTER
			((ImageButton)fV(R.id.btnSkiArea)).setImageDrawable(getResources().getDrawable(R.drawable.icona_skiarea_1_5x));
		} else {
			((ImageButton)fV(R.id.btnSkiArea)).setImageDrawable(getResources().getDrawable(R.drawable.icona_zone_1_5x));
		}

		// The database is opened outside the try so the finally block closes it whether parsing or
		// the query succeeds or throws.
		m_db.OpenDb();

		// id_impianto is trimmed and parsed as a long, so a non-numeric id throws into the catch
		// and no category views are filled.
		try {
			// Prepara categorie attivita
			String sql_activity = " select distinct categories.category_id from categories, activitycategory, activitylift  where  categories.category_id = activitycategory.category_id and  activitycategory.activity_id = activitylift.activity_id and  lift_id = " + Long.parseLong(id_impianto.trim());

			m_arrDati = m_db.ExecuteQuery(sql_activity);
			// Category icons appear only in the non-winter build with at least one match;
			// otherwise the label and holder are hidden.
			if (m_arrDati.size() > 0 && !LibProjectConstants.IS_WINTER_VERSION) {
				LinearLayout categorieHolder = ((LinearLayout) fV(R.id.linearCategorieHolder));

				lang = getLangCode(m_db);

				IterateOnActiIcons(0, categorieHolder);
				
			} else {
				// Nascondi etichetta "categorie"
				fV(R.id.labelCategorie).setVisibility(View.GONE);
				fV(R.id.linearCategorieHolder).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Chiudi database
			m_db.CloseDb();
		}

	}

	// Iterate on icons to fill them
	private int IterateOnActiIcons(int recordIndex, ViewGroup container) {
		// Walks the container depth-first in child order, giving each ImageView the next record
		// and returning the index after the last one used, so nested groups keep the count going.
		// Example: 3 records and 5 image views give 3 icons and 2 hidden views.
		int count = container.getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = container.getChildAt(i);
			if (child instanceof ViewGroup) {
				recordIndex = IterateOnActiIcons(recordIndex, (ViewGroup) child);
			} else if (child instanceof ImageView) {
				if (recordIndex < m_arrDati.size()) {
					Hashtable<String, String> curRec = m_arrDati.get(recordIndex);
					recordIndex++;
					// The category id is kept as the view's tag, which ButtonClickHandler reads
					// back when the icon is tapped.
					String cat_id = curRec.get("category_id");

					// Salva category id
					child.setTag(cat_id);

					ImageView dst = ((ImageView) child);
					// Localized icon path, e.g. category 12 with lang 'it' gives IMG_FOLDER +
					// '12_it.jpg'.
					String iconFileName = StorageUtils.IMG_FOLDER + curRec.get("category_id") + "_" + lang + ".jpg";
					File iconFile = new File(iconFileName);

					// The bundled drawable for the category is used unless the file exists and
					// decodes; a decoding exception leaves the flag true.
					boolean bUseStandard = true;
					if (iconFile.exists()) {
						ImageUtils uti = new ImageUtils();
						try {
							Bitmap bmp = uti.getRoundedCornerBitmap(uti.FileToBitmap(getApplicationContext(), iconFileName, 85, 85), 10.0F);
							dst.setImageBitmap(bmp);
							bUseStandard = false;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					if (bUseStandard)
						dst.setImageDrawable(getResources().getDrawable(POIUtils.getActivityPOIDrawableId2x(Integer.valueOf(curRec.get("category_id")))));

				} else {
					child.setVisibility(View.GONE);
				}
			}
		}
		return recordIndex;
	}

	// Scarica immagine sul thread di download immagine
	private void ScaricaImmagine() {
		// Se non ancora scaricata...
		if (m_imgDetail == null) {
			// The fetch runs on a new thread because network access must stay off the main thread;
			// any failure leaves m_imgDetail null.
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();

					try {
						m_imgDetail = ImageUtils.BitmapFromURL(m_imgUrl);
					} catch (Exception e) {
						m_imgDetail = null;
					}

					// Both branches end here, so the UI update is the same whether the image was
					// fetched or cached.
					FineDownloadImmagine();
				}
			}).start();
		} else {
			FineDownloadImmagine();
		}
	}

	// INvocato quando finito il dowload immagine
	private void FineDownloadImmagine() {
		// Queste due righe devono essere eseguite sul thread main, altrimenti
		// si hanno problemi
		runOnUiThread(new Runnable() {
			// Success shows the image and hides the progress bar; failure hides the whole image
			// block if the layout has one.
			public void run() {
				if (m_imgDetail != null) {
					((ImageView) fV(R.id.imgDetail)).setImageBitmap(m_imgDetail);
					fV(R.id.progressBar).setVisibility(View.GONE);
				} else {
					if (fV(R.id.linearImgDetail) != null)
						fV(R.id.linearImgDetail).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Dispatches taps by view id; category icons are told apart by the tag set in
	 * IterateOnActiIcons.
	 */
	public void ButtonClickHandler(View v) {
		if (v.getId() == R.id.btnInfo) {
			ShowInfo();
		} else if (v.getId() == R.id.btnBack) {
			CloseMe();
		} else if (v.getId() == R.id.btnSkiArea) {
			if (daSkiArea) {
				CloseMe();
			} else {
				ApriSchedaSkiArea();
			}
		} else if (v.getId() == R.id.iconaCat) {
			String cat_id = (String) v.getTag();
			ApriCategoria(cat_id);
		}
	}

	/**
	 * Logs the category and point, then opens ElencoAttivita with category_id and lift_id extras.
	 */
	public void ApriCategoria(String catId) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("categoria", catId);
		params.put("impianto", id_impianto);
		FlurryAgent.onEvent("EVENT_Scheda_ACTIVITY_da_CAT", params);
		
		Intent scheda = new Intent(getApplicationContext(), ElencoAttivita.class);
		scheda.putExtra("category_id", catId);
		scheda.putExtra("lift_id", id_impianto);
		startActivity(scheda);
	}

	protected void ApriSchedaSkiArea() {

		Intent scheda = new Intent(this, SchedaSkiArea.class);
		scheda.putExtra("skiarea", m_SkiArea);
		startActivity(scheda);
	}

	private void ShowInfo() {
		Intent i = new Intent(this, SchedaInfo.class);
		startActivity(i);
	}
}
