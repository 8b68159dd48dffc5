package eu.fenrelix.ds.arlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.beans.DisplayInfosBean;
import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.arlib.beans.SensorsBean;
import eu.fenrelix.arlib.utils.ImageUtils;
import eu.fenrelix.arlib.utils.SensorsUtils;
import eu.fenrelix.ds.arlib.baseclasses.CustomMapActivity;
import eu.fenrelix.ds.arlib.beans.OrientationLayoutBean;
import eu.fenrelix.ds.arlib.beans.POIRefreshResultBean;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.interfaces.POIUpdateFinishedListener;
import eu.fenrelix.ds.arlib.poi.POILoader;
import eu.fenrelix.ds.arlib.poi.POITypes;
import eu.fenrelix.ds.arlib.tasks.DownloadPOITask;
import eu.fenrelix.ds.arlib.utils.SignedAppUtils;
import eu.fenrelix.ds.arlib.utils.map.CustomOverlayItem;
import eu.fenrelix.ds.arlib.utils.map.MappaPOIOverlay;

import it.cap.java.CapTimer;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * POI Map Activity
 * this activity displays current selected POI on a map. Current user position is displayed accordingly with the compass.
 */
public class MappaPOI extends CustomMapActivity implements SensorEventListener{
    private static final int DIALOG_CODE_POIS_AGGIORNATI = 111;

    private static final int VIEW_SAT = 0;
    private static final int VIEW_2D = 1;

    private Handler mHandler = new Handler();
    private SensorManager mSensorManager;

    int m_TempBackColor;
    View m_TempView;
    int m_currentPosition;
    Hashtable<String, POIBean> m_hashAllPOIS;

    private int m_lat = 0;
    private int m_lon = 0;

    private SensorsBean m_sensors; // Sensori e dati GPS

    private DisplayInfosBean m_display; // Informazioni relativa al display

    private boolean m_refreshingLayout = false;
    private String m_currentDisplayedPOIType = "1";
    private int m_wantedButtonRotation; // gradi con cui devono essere rappresentati in rotazione alcuni degli elementi
    private String m_descOrientation = "";
    private int m_idLancettaBussola = -1;
    GeoPoint mapCenter = null;
    private boolean m_firstTimeRun = true;

    /**
     * This is needed to refresh user position on the map
     */
    private Runnable ShowMyPosition = new Runnable() {
        @Override
        public void run() {
            if (m_sensors != null && m_sensors.getLocation() != null) {
                // Degrees become integer microdegrees, the unit GeoPoint uses. For example,
                // 45.1234567 becomes 45123456, because the cast drops the fraction.
                int lat = (int) (m_sensors.getLocation().getLatitude() * 1E6);
                int lon = (int) (m_sensors.getLocation().getLongitude() * 1E6);
                // The marker is only redrawn when the position moves by at least one microdegree
                // or m_lat/m_lon have been reset. This avoids rebuilding the overlay on every
                // tick.
                if ((lat != m_lat || lon != m_lon) && m_mapView != null) {
                    String indirizzo = getString(R.string.label_latitudine) + " " + m_sensors.getLocation().getLatitude() + ", " + m_sensors.getLocation().getLongitude() + "\n" + getString(R.string.label_altitudine) + " " + m_sensors.getLocation().getAltitude() + "m";
                    GeoPoint point = new GeoPoint(lat, lon);
                    CustomOverlayItem overlayitem = new CustomOverlayItem(point, "TUSEIQUI", indirizzo);
                    MAP_CreaPuntoInMappa(m_mapView, overlayitem, CHIAMANTE_MIAPOSIZIONE, 0, m_wantedButtonRotation);
                    // centro la mappa all'avvio
                    if (m_lat == 0 && m_lon == 0)
                        MAP_CentraInMappa(m_mapView, lat, lon);
                    // These are updated after the zero check above, so the map is centered only on
                    // the first fix after creation. The -1 reset in RimuoviOCreaMap never matches
                    // that check, so a relayout redraws the marker without re-centering.
                    m_lat = lat;
                    m_lon = lon;
                }
            }
            // The runnable always reposts itself every 2000 ms, even without a location. Only
            // removeCallbacks in CloseMe and onDestroy stop it.
            mHandler.postDelayed(ShowMyPosition, 2000);
        }
    };

    MapView m_mapView = null;
    LinearLayout m_mapHolder = null;
    private int m_curView = VIEW_SAT;

    private MappaPOIOverlay m_itemOverlayMiaPosizione = null;

    private final int CHIAMANTE_CARICAMENTO = 1;
    private final int CHIAMANTE_MIAPOSIZIONE = 2;

    @Override
    public void onStart() {
        super.onStart();
        // flurry
        FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        // flurry
        FlurryAgent.onEndSession(this);
        // The pixel at half width and height is the visible center. onResume restores it once,
        // then clears it.
        if(m_mapView != null)
            mapCenter =  m_mapView.getProjection().fromPixels(m_mapView.getWidth()/2, m_mapView.getHeight()/2);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        WriteDebugLog("closing MapActivity for onLowMemory");
        // flurry
        Map<String, String> map = new HashMap<String, String>();
        map.put("form", "MAP");
        map.put("orientation", m_descOrientation);
        FlurryAgent.onEvent("ERROR_Low_Memory", map);
        // Like Back, this does not finish the activity while a download is in progress.
        CloseMe();
    }

    /**
     * Read untracked/pending POIs from remote server
     * @param _silentMode
     * @param _fullUpdate
     */
    private void DownloadPOIS(boolean _silentMode, boolean _fullUpdate) {
        if (!Globals.isDownloadInProgress()) {
            // flurry
            Map<String, String> map = new HashMap<String, String>();
            map.put("orientation", m_descOrientation);
            FlurryAgent.onEvent("EVENT_Download_Delta_POIs", map);
            // The flag is set before the task starts and is cleared in the listener on both
            // success and failure. While it is set, CloseMe ignores Back and close requests.
            Globals.setDownloadInProgress(true);
            DownloadPOITask poiUpdater = new DownloadPOITask(this, _fullUpdate);
            poiUpdater.setPOIUpdateFinishedListener(new POIUpdateFinishedListener() {
                @Override
                public void onPOIUpdateFinished(POIRefreshResultBean result) {
                    if (result.isResultOK()) {
                        LoadPOIFromDB(m_currentDisplayedPOIType);
                        Globals.setSqlLoadPOIRequest(true);
                        UpdateLayoutControls();
                        MessageToast(getString(R.string.message_toast_update_ok).replace("|n|", "" + result.getReceivedPOIs()));
                    } else {
                        ShowOneButtonDialog(getString(R.string.message_toast_update_ko) + result.getResultMessage(), getString(R.string.buttons_close), DIALOG_CODE_POIS_AGGIORNATI);
                    }
                    Globals.setDownloadInProgress(false);
                }
            });
            poiUpdater.AggiornaPoi();
        }
    }

    /**
     * register sensors on resume and restore the saved map center.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A request of 2 asks for a full update, and any other non-zero value asks for a delta
        // update. The request is cleared even when a download is already running, so it is then
        // dropped.
        if (Globals.getDownloadPOIRequested() != Globals.DOWNLOAD_CLEAR_POI_REQUEST) {
            if (!Globals.isDownloadInProgress()) {
                // il parametro fullupdate è settato dal chiamante nell'oggetto globals
                DownloadPOIS(false, Globals.getDownloadPOIRequested() == Globals.DOWNLOAD_REQUEST_POI_FULL);
            }
            Globals.setDownloadPOIRequest(Globals.DOWNLOAD_CLEAR_POI_REQUEST);
        } else if (!LibProjectConstants.getWantedIdPOIType().equals(m_currentDisplayedPOIType)) {
            // The wanted POI type is only compared when no download was requested in this resume.
            ChangeVisualizedPOI(LibProjectConstants.getWantedIdPOIType());
        }
        UpdateLayoutControls();
        setSwitchViewButton();
        /*
		 * register this class as a listener for the orientation sensor
		 */
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        if (mapCenter != null) {
            // m_mapView is not null here because UpdateLayoutControls above creates it when
            // needed.
            m_mapView.getController().setCenter(mapCenter);
            mapCenter = null;
        }
    }

    /**
     * Unregister sensors when this activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the listener is only active while the
        // activity is in the foreground.
        mSensorManager.unregisterListener(this);
    }

    /**
     * Change the POI to be displayed and refresh dynamic graphic layout.
     * @param wantedPoi The POI to be displayed
     */
    private void ChangeVisualizedPOI(String wantedPoi) {
        LibProjectConstants.setWantedIdPOIType(wantedPoi);
        m_currentDisplayedPOIType = wantedPoi;
        LoadPOIFromDB(wantedPoi); // aggiorno lista poi
        UpdateLayoutControls();
    }

    private void LoadPOIFromDB(String wantedPoi) {
        POILoader poiLoader = new POILoader(m_display, m_db);
        m_hashAllPOIS = poiLoader.loadPOIs(wantedPoi);
    }

    /**
     * This is called when the user clicks on the system "Back" key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed on and is reported as handled, so the default Back behaviour never
        // runs. Closing goes only through CloseMe. Other keys get the default handling.
        boolean handled = true;
        if (keyCode != KeyEvent.KEYCODE_BACK)
            handled = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                CloseMe();
                break;
        }
        return handled;
    }

    private void CloseMe() {
        if (!Globals.isDownloadInProgress()) {
            mHandler.removeCallbacks(ShowMyPosition);
            finish();
        }
    }

    /**
     * Draw all the POI on the map
     */
    private void MAP_CaricaPOIS(int _wantedButtonRotation) {
        LoadPOIFromDB(m_currentDisplayedPOIType);
        // This also removes the position overlay. m_itemOverlayMiaPosizione keeps pointing at it,
        // so removing it later does nothing.
        m_mapView.getOverlays().clear(); // clear overlay layer
        Enumeration<String> en = m_hashAllPOIS.keys();

        m_mapView.setBuiltInZoomControls(true);
        m_mapView.setSatellite(true);
        m_curView = VIEW_SAT;
        while (en.hasMoreElements()) {
            POIBean poi = m_hashAllPOIS.get(en.nextElement());
            GeoPoint point = new GeoPoint((int) (poi.getLocation().getLatitude() * 1E6), (int) (poi.getLocation().getLongitude() * 1E6));
            // POIs whose lift type is -1 are loaded but never drawn.
            if (poi.getIdLiftType() != POITypes.POI_TYPE_ID_SKI_AREA) {
                String description = getString(R.string.label_latitudine) + " " + poi.getLocation().getLatitude() + ", " + getString(R.string.label_longitudine) + " " + poi.getLocation().getLongitude();
                CustomOverlayItem overlayitem = new CustomOverlayItem(point, poi.getTitle(), description);
                overlayitem.setPoiBean(poi);
                MAP_CreaPuntoInMappa(m_mapView, overlayitem, CHIAMANTE_CARICAMENTO, poi.getPOIdrawableId(), _wantedButtonRotation);
            }
        }
    }

    /**
     * Called by the system upon creation of activity, sets a lot of values
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
		 * Set the window parameters - we want no title bar and fullscreen
		 */
        // flurry
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", "MappaPOI");
        map.put("timestamp", new CapTimer().getDateTime());
        FlurryAgent.onEvent("EVENT_Activity_Created", map);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    /* Set the content/main layout for this activity */
        setContentView(R.layout.mappa_poi);
        //Removing unneeded buttons for winter version, wich is a lite version
        if (LibProjectConstants.IS_WINTER_VERSION) {
            fV(R.id.btnSearch).setVisibility(View.GONE);
            fV(R.id.btnFastAct).setVisibility(View.GONE);
        }
        m_sensors = Globals.getSensors();
        m_display = Globals.obtainDisplayObject(getApplicationContext());
	    /*
		 * Start the periodic refresh of the user position on the map
		 */
        mHandler.removeCallbacks(ShowMyPosition);
        // Any pending tick is removed before posting, so only one refresh loop runs. The first
        // update comes 2 s after creation.
        mHandler.postDelayed(ShowMyPosition, 2000);
        m_currentDisplayedPOIType = LibProjectConstants.getWantedIdPOIType();
        // SetCurrentOrientation only rebuilds the layout when the orientation it is given differs
        // from this value. Starting at landscape means a landscape request causes no rebuild.
        m_wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This fires methods which remove all sub views and recreates the layout
     * structure, re-using the existing map view when available.
     */
    public void UpdateLayoutControls() {
        // The order matters here. The map must be detached or created first, then the layout
        // replaced, then CaricaTutto reattaches it and reloads the POIs.
        RimuoviOCreaMap();
        setContentView(R.layout.mappa_poi);
        //Removing unneeded buttons for winter version, wich is a lite version
        if (LibProjectConstants.IS_WINTER_VERSION) {
            fV(R.id.btnSearch).setVisibility(View.GONE);
            fV(R.id.btnFastAct).setVisibility(View.GONE);
        }
        CaricaTutto();
    }

    /**
     * This is called to create the map view on first run, or to detach it
     * from its holder so it can be added again to the new layout
     */
    private void RimuoviOCreaMap() {
        if (!m_firstTimeRun) {
            // MAP_CaricaPOIS clears every overlay, including the position marker. Setting an
            // impossible previous position makes the next ShowMyPosition tick draw the marker
            // again.
            m_lat = -1;
            m_lon = -1;
        }
        if (m_mapView == null) {
            // the Maps API key depends on whether the app is a debuggable build
            SignedAppUtils utils = new SignedAppUtils();
            String apiKey = "";
            if (utils.isDebuggable(getApplicationContext())) {
                apiKey = getString(R.string.google_map_key_svil) ;
            } else {
                apiKey = getString(R.string.google_map_key_prod);
            }
            m_mapView = new MapView(this, apiKey);
            m_mapView.setClickable(true);
        } else {
            // A view can have only one parent. The map is detached from the old holder before
            // setContentView builds a new one, and CaricaTutto then adds it to the new holder.
            m_mapHolder.removeAllViews();
        }
    }

    /**
     * This is called to re-create all the screen data, adding the map view
     * to the layout, restoring the POIs and setting the image assets.
     *
     */
    private void CaricaTutto() {
        m_mapHolder = (LinearLayout) findViewById(R.id.mapHolder);
        m_mapHolder.addView(m_mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        MAP_CaricaPOIS(m_wantedButtonRotation); // vengono ripristinati i pois
        SetImagesForButtons();
        if (m_firstTimeRun) {
            // Zoom level 15 is only applied to a newly created map. Later relayouts keep the
            // user's zoom.
            m_mapView.getController().setZoom(15);
            m_firstTimeRun = false;
        }
    }

    /**
     * This is called to re-create all the image assets for the screen
     */
    private void SetImagesForButtons() {
        ImageView imgBordoBussola = (ImageView) fV(R.id.imgBussolaBordo);
        int idBordo = 0;
        // Sizes 0 to 2 share the 1.5x compass assets and size 3 uses the 2x ones. Any other size
        // leaves both ids unchanged.
        switch (m_display.getDisplaySize()) {
            case 0:
            case 1:
            case 2:
                idBordo = R.drawable.bussola_bordo_1_5x;
                m_idLancettaBussola = R.drawable.bussola_lancetta_1_5x;
                break;
            case 3:
                idBordo = R.drawable.bussola_bordo_2x;
                m_idLancettaBussola = R.drawable.bussola_lancetta_2x;
                break;
            default:
                break;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), idBordo);
        imgBordoBussola.setImageBitmap(bitmap);
        // The frame is the bitmap width plus a fifth, using integer division. For example, a 100
        // px bitmap gives a 120 px square frame.
        int frameSize = bitmap.getWidth() + (bitmap.getWidth() / 5);
        LinearLayout compassBorder = (LinearLayout) fV(R.id.compassBorderHolder);
        ViewGroup.LayoutParams layPars = compassBorder.getLayoutParams();
        layPars.width = frameSize;
        layPars.height = frameSize;
        compassBorder.setLayoutParams(layPars);
        LinearLayout compass = (LinearLayout) fV(R.id.compassHolder);
        // The same LayoutParams object is applied to both holders, so they stay the same size.
        compass.setLayoutParams(layPars);
    }

    /**
     * This is called when the system is destroying this activity; the
     * periodic position refresh is stopped here.
     */
    @Override
    public void onDestroy() {
        // The self-reposting runnable must be removed, or it keeps running after the activity is
        // destroyed.
        mHandler.removeCallbacks(ShowMyPosition);
        super.onDestroy();
    }

    /**
     * This is the common click handler from our buttons
     */
    public void ButtonClickHandler(View view) {
        if (view.getId() == R.id.btnInfo)
            ShowInfo();
        else if (view.getId() == R.id.btnConf)
            ShowOptions();
        else if (view.getId() == R.id.btnMirino) {
            if (m_sensors != null && m_sensors.getLocation() != null && m_mapView != null) {
                MAP_CentraInMappa(m_mapView, (int) (m_sensors.getLocation().getLatitude() * 1E6), (int) (m_sensors.getLocation().getLongitude() * 1E6));
            }
        } else if (view.getId() == R.id.btnBack)
            CloseMe();
        else if (view.getId() == R.id.btnChgView)
            ChangeView(view.getId());
        else if (view.getId() == R.id.btnSearch)
            SearchActivity();
        else if (view.getId() == R.id.btnFastAct)
            SwitchView();
    }

    /**
     * This will open the "ricerca attivita" activity allowing users to browse poi and view details.
     */
    private void SearchActivity() {
        Intent intent = new Intent(getApplicationContext(), RicercaAttivita.class);
        startActivity(intent);
    }

    /**
     * This will toggle between the "3434" POI type and the previously visualized POI type.
     */
    private void SwitchView() {
        // An empty static value means the special "3434" type is not shown. The first press stores
        // the current type and shows "3434", and the second press restores the stored type and
        // clears it. Because the field is static on MainAR, the state persists across activities.
        if (MainAR.LAST_DISPLAYED_POI_TYPE.equals("")) {
            MainAR.LAST_DISPLAYED_POI_TYPE = m_currentDisplayedPOIType;
            ChangeVisualizedPOI("3434");
        } else {
            ChangeVisualizedPOI(MainAR.LAST_DISPLAYED_POI_TYPE);
            MainAR.LAST_DISPLAYED_POI_TYPE = "";
        }
        setSwitchViewButton();
    }

    /**
     *  This will set swich poi button color.
     *
     */
    @SuppressLint("NewApi")
    private void setSwitchViewButton(){
        // use the activated background while the switched poi type is shown
        int drawableId;
        if (MainAR.LAST_DISPLAYED_POI_TYPE.equals("")) {
            drawableId = R.drawable.buttons;
        } else {
            drawableId = R.drawable.buttons_activated;
        }
        // setBackground exists only from Jelly Bean on. Older devices need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            fV(R.id.btnFastAct).setBackground(getResources().getDrawable(drawableId));
        else
            fV(R.id.btnFastAct).setBackgroundDrawable(getResources().getDrawable(drawableId));
    }

    private void ChangeView(int vId) {
        ImageButton img = (ImageButton) fV(vId);
        switch (m_curView) {
            case VIEW_SAT:
                m_curView = VIEW_2D;
                img.setImageDrawable(getResources().getDrawable(R.drawable.gps_x1_5));
                m_mapView.setSatellite(false);
                break;
            case VIEW_2D:
                m_curView = VIEW_SAT;
                img.setImageDrawable(getResources().getDrawable(R.drawable.maps2d_x1_5));
                m_mapView.setSatellite(true);
                break;
        }
    }

    private void ShowOptions() {
        Intent opt = new Intent(this, SchedaOpzioniPOI.class);
        startActivity(opt);
    }

    private void ShowInfo() {
        Intent info = new Intent(this, SchedaInfo.class);
        startActivity(info);
    }

    private void MAP_CentraInMappa(MapView mapView, int lat, int lon) {
        // If the map is not currently shown, nothing is centered.
        if (mapView.isShown()) {
            MapController mapController = mapView.getController();
            mapController.setCenter(new GeoPoint(lat, lon));
            mapView.setBuiltInZoomControls(true);
        }
    }

    private void MAP_CreaPuntoInMappa(MapView _mapView, CustomOverlayItem _overlayitem, int _chiamante, int _tipoPuntatore, int _wantedButtonRotation) {
        List<Overlay> mapOverlays = _mapView.getOverlays();
        Drawable drawable;
        int tipoPuntatore = 0;
        switch (_chiamante) {
            case CHIAMANTE_CARICAMENTO:
                tipoPuntatore = _tipoPuntatore;
                break;
            case CHIAMANTE_MIAPOSIZIONE:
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
                break;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), tipoPuntatore);
        bitmap = ImageUtils.RotateBitmap(bitmap, _wantedButtonRotation); // ruoto l'immagine
        drawable = new BitmapDrawable(bitmap);

        // se crea il nuovo puntatore, cancello eventuale vecchio puntatore
        if (_chiamante == CHIAMANTE_MIAPOSIZIONE) {
            // Only the user's marker is replaced on each update. POI overlays accumulate, one per
            // POI, until MAP_CaricaPOIS clears them.
            if (m_itemOverlayMiaPosizione != null) {
                mapOverlays.remove(m_itemOverlayMiaPosizione);
            }
        }

        // Each point gets its own overlay because each may have its own icon and rotation.
        MappaPOIOverlay itemizedoverlay = new MappaPOIOverlay(drawable, this);
        itemizedoverlay.addOverlay(_overlayitem);

        mapOverlays.add(itemizedoverlay);
        if (_chiamante == CHIAMANTE_MIAPOSIZIONE)
            m_itemOverlayMiaPosizione = itemizedoverlay;
        _mapView.invalidate();
    }

    /**
     * This is called to set the orientation of the view.
     */
    int m_wantedOrientation = -1;
    private void SetCurrentOrientation(int orientation) {
        OrientationLayoutBean bean = m_lu.getScreenOrientation(orientation);
        int wantedOrientation = bean.getWantedOrientation();
        int wantedButtonRotation = bean.getWantedButtonRotation();
        m_descOrientation = bean.getWantedOrientationDesc();
        // ---ONLY IF--- is really necessary to change ALL the screen, I resize all the elements and rotate, otherwise only compass lancet does it.
        if (m_wantedOrientation != wantedOrientation && !m_refreshingLayout) {
            // This flag blocks a nested orientation change while UpdateLayoutControls is
            // rebuilding the screen. The button rotation only changes together with a real
            // orientation change.
            m_refreshingLayout = true;
            m_wantedOrientation = wantedOrientation;
            m_wantedButtonRotation = wantedButtonRotation;
            setRequestedOrientation(wantedOrientation);
            UpdateLayoutControls();
            m_refreshingLayout = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Rotate compass lancet according to orientation received from orientation sensor event.
     *
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // The azimuth is offset by 90 and rounded. For example, 30.4 becomes 120, and the
            // needle is then drawn at 360 - 120 = 240 degrees, normalized into the 0 to 360 range.
            float degree = Math.round(event.values[0] + 90);
            ImageView imgLancetta = (ImageView) fV(R.id.imgBussolaLancetta);
            if (imgLancetta != null && m_sensors != null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), m_idLancettaBussola);
                // m_idLancettaBussola stays -1 until SetImagesForButtons has run.
                imgLancetta.setImageBitmap(ImageUtils.RotateBitmap(bitmap, SensorsUtils.Normalize0_360(360.0f-degree)));
            }
        } catch (Exception ex) {
            // Errors are only logged, so one bad sensor event does not stop later updates.
            ex.printStackTrace();
        }
    }
}
