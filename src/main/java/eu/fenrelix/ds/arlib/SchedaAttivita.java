/*
 * Shows the detail card of one activity. CaricaDati reads the activity picked by the "activity_id"
 * parameter from the local database and fills the layout with its title, description, dates,
 * notes, difficulty, beats, targets, category icon, linked lift buttons and contacts. The detail
 * image is downloaded on a background thread and handed back to the UI thread through
 * FineDownloadImmagine. The map is attached 500 ms later by runnableCenterInMap, which reuses the
 * single MapView that RimuoviOCreaMap creates once. A configuration change sets the layout again
 * and reruns CaricaDati, so m_mapView, m_imgDetail and hashInvolvedPOIS carry over between loads.
 */
package eu.fenrelix.ds.arlib;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.arlib.utils.ImageUtils;
import eu.fenrelix.ds.arlib.baseclasses.CustomMapActivity;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.poi.POILoader;
import eu.fenrelix.ds.arlib.utils.POIUtils;
import eu.fenrelix.ds.arlib.utils.SignedAppUtils;
import eu.fenrelix.ds.arlib.utils.StorageUtils;
import eu.fenrelix.ds.arlib.utils.map.CustomOverlayItem;
import eu.fenrelix.ds.arlib.utils.map.MappaPOIOverlay;

import it.cap.java.CapTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SchedaAttivita extends CustomMapActivity {
    /**
     * Activity coordinates as database text; if either is empty the map holder is hidden,
     * otherwise MAP_CaricaPunto parses them as floats.
     */
    String lat,lon;
	/**
	 * Once set, ScaricaImmagine skips the download on later loads and shows this bitmap again.
	 */
	Bitmap m_imgDetail = null;
	String m_imgUrl = "";
	MapView m_mapView = null;
	LinearLayout m_mapHolder = null;
	
	/**
	 * Only the first map attach sets zoom 15, so later reloads keep the zoom the user chose.
	 */
	boolean m_firstTimeRun = true;
	
	/**
	 * Lift POIs keyed by their id_point, loaded once from listId; ButtonClickHandler looks up a
	 * button's tag here.
	 */
	private Hashtable<String, POIBean> hashInvolvedPOIS = null;
	
	Typeface mFont = null;
	
	/**
	 * Comma-separated ids of the filled lift buttons, such as "12,15,", built by
	 * IterateOnPOIIcons; CaricaDati cuts the trailing comma before loading.
	 */
	String listId = "";

	
	Handler handlerCenterInMap = new Handler();
    /**
     * Posted by CaricaDati after the new layout is set, it adds m_mapView to the current holder.
     * That only works if the view has no parent, which RimuoviOCreaMap ensures on reloads, and
     * m_mapHolder must already be looked up.
     */
    private Runnable runnableCenterInMap = 
	    new Runnable()
        {
	    	public void run()
	        {
        		m_mapHolder.addView(m_mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        		MAP_CaricaPunto(lat,lon);
            	// la prima volta imposto lo zoom in modo da far vedere il dettaglio
            	if (m_firstTimeRun) {
            		m_mapView.getController().setZoom(15);
            		m_firstTimeRun = false;
            	}
    	    	
    	    	// sgancio il timer
    	    	handlerCenterInMap.removeCallbacks(runnableCenterInMap);
	        }
        };
	
	private boolean m_refreshingLayout = false;
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session that onStop ends.
		FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_KEY);
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
		
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Logs the creation event with this screen's name and the current time text from CapTimer.
        CapTimer capTimer = new CapTimer();
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("name", "SchedaAttivita");
        eventParams.put("timestamp", capTimer.getDateTime());


        FlurryAgent.onEvent("EVENT_Activity_Created", eventParams);
        
		// togliere titolo app
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mettere a schermo intero
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        
        
        // Window features are requested above, before this call, because the platform requires
        // them before the content view is set.
        setContentView(R.layout.scheda_act);
        
        // init display info
        m_display = Globals.obtainDisplayObject(getApplicationContext());
        
        // m_display must be set before CaricaDati, since MAP_CreaPuntoInMappa and POILoader use
        // it.
        CaricaDati();        
        
    }
	
    // al cambio di configurazione ricarica il layout e i dati
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// New views replace the old ones; CaricaDati then detaches the shared MapView from the old
		// holder before the delayed post adds it to the new one.
		setContentView(R.layout.scheda_act);
		CaricaDati();		
	}
    
	/**
	 * Removes the pending post so runnableCenterInMap does not add the map to an activity that is
	 * finishing.
	 */
	private void CloseMe() {
		// interrompo handlerCenterInMap
		handlerCenterInMap.removeCallbacks(runnableCenterInMap);
		
        // esco definitivamente
		finish();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the keys that the default handling takes, such as Back, are consumed. Back also
		// cancels the pending map post before finishing.
		boolean handled = super.onKeyDown(keyCode, event);
    	switch (keyCode) {
    	// back
    	case KeyEvent.KEYCODE_BACK:
    		CloseMe();
    		break;
    	}
    	return handled;
	}
	
	/**
	 * Fills the whole card while m_db is open once. Any exception stops the rest of the filling
	 * and is printed, and the finally block still closes the database. m_arrDati is reassigned
	 * three times: first to the activity row, then to the lift rows that IterateOnPOIIcons reads,
	 * then to the contacts.
	 */
	private void CaricaDati() {
		// Loads the font from assets only once and keeps it for reloads.
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(), "fonts/EtelkaText.otf");
		}
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
		m_lu.setFont(mainLayout, mFont);

		// Must run before the map is posted, so a reused MapView is already detached from its old
		// holder.
		RimuoviOCreaMap();

		m_db.OpenDb();
		
	    try {
	    	
			String act_id = m_parametriPassati.getString("activity_id");
			
			// Joins the activity with its category rows. act_id is placed into the SQL text
			// exactly as received.
			String sql = " SELECT * FROM activities, activitycategory where  activities.activity_id = activitycategory.activity_id and  activities.activity_id = " + act_id;
			
			m_arrDati = m_db.ExecuteQuery(sql);
			
			// prendo le coordinate dell'attivita'
			lat = getFirstValue("lat");
			lon = getFirstValue("lon");
						
			// url immagine dettaglio
			m_imgUrl = getFirstValue("image1");
			
			// recupero i dati nella lingua corrente
			String lang = getLangCode(m_db);
			
			// Column names end in the language code; for example, code en reads title_en.
			String titolo = getFirstValue("title_"+lang);
			String desc = getFirstValue("description_"+lang);
			String difficulty = getFirstValue("difficulty_"+lang);
			
			// recupero i battiti associati
			String sqlBattiti = "select name"+lang+" beat from heartbeats h , activityheartbeat ah where h.heartbeat_code = ah.heartbeat_code and activity_id =  " + act_id;
			// Adds each beat name followed by ", " and then cuts the last separator, so rows A and
			// B give "A, B". With no rows the text stays empty, and the beat view is hidden
			// further down.
			ArrayList<Hashtable<String,String>> tmp = m_db.ExecuteQuery(sqlBattiti);
			String battito = "";
			for (int i=0;i<tmp.size();i++) {
				battito += tmp.get(i).get("beat") + ", ";
			}
			if (battito.endsWith(", ")) {
				battito = battito.substring(0,battito.length()-2);		
			} else {
				battito = "";
			}

			
			// recupero i target
			sqlBattiti = "select name"+lang+" tgt from targets t , activitytarget at where t.target_code = at.target_code and activity_id =  " + act_id;
			// Joins the target names the same way as the beats.
			tmp = m_db.ExecuteQuery(sqlBattiti);
			String target = "";
			for (int i=0;i<tmp.size();i++) {
				target += tmp.get(i).get("tgt") + ", ";
			}
			if (target.endsWith(", ")) {
				target = target.substring(0,target.length()-2);		
			} else {
				target = "";
			}

			
			String dt_from = getFirstValue("date_from");
			String dt_to = getFirstValue("date_to");
			
			// icona categoria
			ImageView img = (ImageView)fV(R.id.iconaCat);
			
			// Prefers a stored category image named after the category id and language; for
			// example, category 3 in en gives "3_en.jpg". It is loaded with 85, 85 and passed
			// through getRoundedCornerBitmap with 10.
			String pathAndFile = StorageUtils.IMG_FOLDER+getFirstValue("category_id")+"_"+lang+".jpg";
			
			// Stays true if the file is missing or loading it throws, so the bundled drawable for
			// the category id is used instead; category_id must parse as an integer.
			boolean goDefault = true;
			
			// verifico che il file esista
			if (new File(pathAndFile).exists()) {
				ImageUtils uti = new ImageUtils();
				
				try {
					Bitmap bit = uti.getRoundedCornerBitmap(uti.FileToBitmap(getApplicationContext(), pathAndFile, 85, 85),10);
					img.setImageBitmap(bit);
					goDefault = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			
			
			if (goDefault) {
				img.setImageDrawable(getResources().getDrawable(POIUtils.getActivityPOIDrawableId2x(Integer.valueOf(getFirstValue("category_id")))));
			}
			
	
			// The detail image block may be absent from the layout, hence the null check. Without
			// a URL or a connection, the block is hidden instead of downloaded.
			if (fV(R.id.linearImgDetail)!=null) {
				if (!m_imgUrl.equals("") && isOnline()) {
					ScaricaImmagine();				
				} else {
					fV(R.id.linearImgDetail).setVisibility(View.GONE);
				}
			}
			

			m_lu.TextView_SetText(fV(R.id.txtTitolo), titolo);
			
			
			// aggiungo le date di inizio e fine
			String strDt = dt_from+dt_to;
			// The joined text is empty only when both dates are empty; otherwise each non-empty
			// date is added after a blank line with its label.
			if (!strDt.equals("")) {
				desc += "\n\n";
				if (!dt_from.equals("")) {
					desc += getString(R.string.label_aperto_dal)+" "+dt_from;	
				}
				if (!dt_to.equals("")) {
					desc += getString(R.string.label_al)+" "+dt_to;	
				}
			}
			m_lu.TextView_SetText(fV(R.id.txtDesc), desc);
			
			// note
			String note = getFirstValue("other_"+lang);
			if (note.equals("")) {
				fV(R.id.txtNote).setVisibility(View.GONE);				
			} else {
				m_lu.TextView_SetText(fV(R.id.txtNote), note);
			}
			
			
			if (difficulty.equals("")) {
				fV(R.id.txtDifficolta).setVisibility(View.GONE);
			} else {
				m_lu.TextView_SetText(fV(R.id.txtDifficolta), getString(R.string.label_difficolta)+": "+difficulty);
			}
			
			if (battito.equals("")) {
				fV(R.id.txtBattito).setVisibility(View.GONE);
			} else {
				m_lu.TextView_SetText(fV(R.id.txtBattito), battito);
			}
			
			if (target.equals("")) {
				fV(R.id.txtTarget).setVisibility(View.GONE);
			} else {
				m_lu.TextView_SetText(fV(R.id.txtTarget), getString(R.string.label_target)+": "+target);
			}
			
			
			
			
			String sqlImpianti;
			
			// Lifts linked to the activity, whose rows IterateOnPOIIcons places onto the buttons
			// in query order.
			sqlImpianti = "select * from point where id_point in ( select lift_id from activitylift where activity_id = " + act_id + ")";
			
			m_arrDati = m_db.ExecuteQuery(sqlImpianti);
					
			// With at least one lift, the prebuilt buttons are filled and any extra ones hidden,
			// and hashInvolvedPOIS is loaded only on the first pass; with none, the label and the
			// holder are hidden.
			if (m_arrDati.size()>0) {
			
				// carico prima gli impianti
				LinearLayout poiHolder = (LinearLayout)fV(R.id.linearImpiantiHolder);
				
				// carico le icone
				IterateOnPOIIcons(0,poiHolder);
				
				// prima di caricare i punti, creo la lista
				if (!listId.equals("") && hashInvolvedPOIS == null) {
					// Drops the trailing comma, so "12,15," becomes "12,15".
					listId = listId.substring(0,listId.length()-1);
					POILoader poiLoader = new POILoader(m_display, m_db);
					hashInvolvedPOIS = poiLoader.loadPOIs("1",listId);
				}
			} else {
				fV(R.id.labelImpianti).setVisibility(View.GONE);
				fV(R.id.linearImpiantiHolder).setVisibility(View.GONE);
			}

			
			// carico i contatti
			m_arrDati = m_db.ExecuteQuery("select * from contacts where contact_id in (select contact_id from activitycontact where activity_id = " + act_id + " )" );
			
			if (m_arrDati.size()>0) {
				
				String contacts = "";
				String prov,street,zip,city,phone,email,website;
				// Each contact adds its website, email, "T. " phone and street on separate lines,
				// then zip, city and "(prov)" on one line, followed by a blank line if any of
				// those three is set.
				for (Hashtable<String, String> hash : m_arrDati) {
					
					prov = hash.get("prov");
					street = hash.get("street_nr");
					zip = hash.get("zip");
					city = hash.get("city");
					phone = hash.get("phone");
					email = hash.get("email");
					website = hash.get("website");
					
					
					
					
					if (!website.equals("")) {
						contacts += website + "\n";
					}
					if (!email.equals("")) {
						contacts += email + "\n";
					}
					
					
					if (!phone.equals("")) {
						contacts += "T. "+phone + "\n";
					}
					if (!street.equals("")) {
						contacts += street + "\n";
					}
					
					if (!zip.equals("")) {
						contacts += zip + " ";
					}
					if (!city.equals("")) {
						contacts += city + " ";
					}
					if (!prov.equals("")) {
						contacts += " (" + prov + ") ";
					}
					
					
					if (!"".equals(zip+city+prov)) {
						contacts += "\n\n";				
					}					
				}
				
				
				// Every part added above ends in a newline, so this removes only the final one.
				contacts = contacts.substring(0,contacts.length()-"\n".length());
				
	            TextView tv = (TextView)fV(R.id.txtContatti);
	            tv.setText(getString(R.string.label_contatti)+"\n\n"+contacts);
	            // Makes web addresses, emails and phone numbers in the text tappable.
	            Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
	            
			} else {
				fV(R.id.txtContatti).setVisibility(View.GONE);
			}
			
			
			m_mapHolder = (LinearLayout) findViewById(R.id.mapHolder);
			// Without coordinates the map is hidden and nothing is posted; otherwise the map is
			// attached after 500 ms.
			if (lat.equals("") || lon.equals("")) {
				m_mapHolder.setVisibility(View.GONE);
			} else {
				// centro sulla mappa
				handlerCenterInMap.postDelayed(runnableCenterInMap, 500);
			}


		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// chiudo db
			m_db.CloseDb();
		}

	}
	
	/**
	 * Walks the view tree depth first and applies the font to each nested group. Each Button gets
	 * the next lift row from m_arrDati, starting at curIdx. The returned index lets recursion keep
	 * counting across groups. Buttons beyond the rows are hidden, so 3 rows and 5 buttons leave
	 * the last 2 gone. Each filled button gets its id_point as tag, and the id is appended to
	 * listId.
	 */
	private int IterateOnPOIIcons(int curIdx, ViewGroup group) {
		int count = group.getChildCount();
		for (int i=0;i<count;i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup) {
				m_lu.setFont((ViewGroup)v, mFont);
				curIdx = IterateOnPOIIcons(curIdx, (ViewGroup)v);
			} else {
				if (v instanceof Button) {
					if (curIdx<m_arrDati.size()) {
						Hashtable<String, String> hash = m_arrDati.get(curIdx);
						curIdx++;
						
						String id = hash.get("id_point");
						String title = hash.get("title");
						
						
						
						//lista
						listId += id+",";
						
						v.setTag(id);	
						
						Button btn = (Button) v;
						
						// The top drawable depends on lift type and status; id_lifttype must parse
						// as an integer.
						btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(POIUtils.getPOIDrawableId2x(Integer.valueOf(hash.get("id_lifttype")),hash.get("status"))), null, null);
						btn.setText(title);
			
					} else {
						v.setVisibility(View.GONE);
					}
				}
			}
		}
		return curIdx;
	}
	
	
	
    /**
     * Clears earlier overlays so a reload shows a single marker, then adds the marker at the given
     * coordinates and centres the map on it.
     */
    private void MAP_CaricaPunto( String _lat, String _lon) {
    	// leggo la posizione inserita
    	m_mapView.getOverlays().clear();
    	m_mapView.setBuiltInZoomControls(false);
    	
    	// tipo di mappa satellite o no
		m_mapView.setSatellite(false);
    	
    	// creo un punto
    	POIBean poi = new POIBean();
    	// Taps are blocked on this marker's bean.
    	poi.setBlockPOITap(true);
		// GeoPoint takes microdegrees, so 46.5 becomes 46500000.
		int ilat = (int) (Float.parseFloat(_lat) * 1E6f);
		int ilon = (int) (Float.parseFloat(_lon) * 1E6f);
		GeoPoint point = new GeoPoint(ilat, ilon);
		
		
		CustomOverlayItem overlayitem = new CustomOverlayItem(point, "", "");
		overlayitem.setPoiBean(poi);
		
		
		
		MAP_CreaPuntoInMappa(m_mapView, overlayitem);
		MAP_CentraInMappa(m_mapView, ilat, ilon);
    }
    
    
    /**
     * Crea il puntatore nella mappa.
     * @param _mapView 
     * @param _overlayitem 
     */
    private void MAP_CreaPuntoInMappa(MapView _mapView, CustomOverlayItem _overlayitem) {
        // leggo l'array delle icone sopraimpresse da disegnare
        List<Overlay> mapOverlays = _mapView.getOverlays();

        // The marker drawable is chosen by the display size code.
        int tipoPuntatore = 0;
        
        // scelgo l'icona in base alla dimensione del display
        switch (m_display.getDisplaySize()) {
        	
        case 0:
			tipoPuntatore = R.drawable.current_location_1_5x;
			break;
        case 1:
        	tipoPuntatore = R.drawable.current_location;
        	break;        	
		case 2:
		case 3:
						
			tipoPuntatore = R.drawable.current_location_2x;
			break;
		}
        
        
        
        // setto l'orientamento del puntatore
        Bitmap bit = ImageUtils.RotateBitmap(BitmapFactory.decodeResource(getResources(), tipoPuntatore), 0.0f);

		Drawable drawable = new BitmapDrawable(bit);

        MappaPOIOverlay itemizedoverlay = new MappaPOIOverlay(drawable, this);
        itemizedoverlay.addOverlay(_overlayitem);
		// Add the overlay
        mapOverlays.add(itemizedoverlay);
        
        // invalido la mappa
        _mapView.invalidate();
    }
    
    private void MAP_CentraInMappa(MapView mapView, int lat,
			int lon) {
		// The map is centred only if the view is shown; otherwise the center is left as it was.
		if (mapView.isShown()) {
	        MapController mapController = mapView.getController();
	        mapController.setCenter(new GeoPoint(lat, lon));
		}
		
	}
    /**
     * Creates the MapView only once, using the development key for debuggable builds and the
     * production key otherwise; later calls only detach it from the previous holder.
     */
    @SuppressWarnings("deprecation")
	private void RimuoviOCreaMap() {
		if (m_mapView==null) {
			SignedAppUtils utils = new SignedAppUtils(); 
			String apiKey;
			if (utils.isDebuggable(getApplicationContext())) {
				apiKey = getString(R.string.google_map_key_svil);
			} else {
				apiKey = getString(R.string.google_map_key_prod);
			}
			
			m_mapView = new MapView(this, apiKey);
	    	m_mapView.setClickable(true);
		} else if (m_mapHolder != null) {
			// Detaches the reused MapView from the old holder so runnableCenterInMap can add it to
			// the new one. A first load that failed before reaching the holder left it null.
			m_mapHolder.removeAllViews();
		}
	}
    
    /**
     * Downloads the image once on a background thread that prepares its own Looper; any failure
     * leaves m_imgDetail null. Later calls reuse the stored bitmap and go straight to
     * FineDownloadImmagine.
     */
    private void ScaricaImmagine() {
		if (m_imgDetail==null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
		        	 Looper.prepare();
		        	 try {
		        		 m_imgDetail = ImageUtils.BitmapFromURL(m_imgUrl);
		        	 } catch (Exception ex) {
		        		 m_imgDetail = null;
		        	 }
		        	 
		        	 FineDownloadImmagine();
				 }
			});
			t.start();
			
		} else {
			FineDownloadImmagine();
		}
    }
     
    /**
     * Switches to the UI thread, because views may only be touched there. It shows the image and
     * hides the progress bar, or hides the image block when there is no bitmap.
     */
    private void FineDownloadImmagine() {
    	runOnUiThread (new Runnable () {

			public void run () {
		    	if (m_imgDetail!=null) {
					((ImageView)(fV(R.id.imgDetail))).setImageBitmap(m_imgDetail);
			    	fV(R.id.progressBar).setVisibility(View.GONE);
		    	} else {
		    		// immagine non disponibile
		    		if (fV(R.id.linearImgDetail)!=null) {
		    			fV(R.id.linearImgDetail).setVisibility(View.GONE);	
		    		}
		    		
		    	}
			}
    	});
    }
    
    /**
     * All lift buttons share the id buttonPoi and are told apart by the tag that IterateOnPOIIcons
     * set.
     */
    public void ButtonClickHandler(View view) {
    	if (view.getId() == R.id.btnInfo) {
    		ShowInfo();
    	} else if (view.getId() == R.id.btnBack) {
    		CloseMe();
        } else if (view.getId() == R.id.buttonPoi) {
        	String tag = (String)view.getTag();
    		POIBean bean = hashInvolvedPOIS.get(tag);
    		ApriSchedaImpianto(bean);
        	
        }
    }

    
    /**
     * Logs the lift title and passes the lift's fields to SchedaPOI as extras, with the image URL
     * trimmed.
     */
    protected void ApriSchedaImpianto(POIBean poi) {
    	// tracciamento Flurry
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("poi", poi.getTitle());
        FlurryAgent.onEvent("EVENT_Scheda_POI_da_ACT", eventParams);
    	
		Intent scheda = new Intent(this,SchedaPOI.class);
        scheda.putExtra("id_impianto", poi.getIdPoint());
        scheda.putExtra("impianto",  poi.getTitle());
        scheda.putExtra("dati",  poi.getDescr());
        scheda.putExtra("status",  poi.getStatus());
        scheda.putExtra("imgurl",  poi.getImgDetail().trim());
        scheda.putExtra("skiarea",  poi.getSkiArea());
        
        startActivity(scheda);
    }
    
    private void ShowInfo() {
        Intent info = new Intent(this,SchedaInfo.class);
        startActivity(info);
    }
	
}
