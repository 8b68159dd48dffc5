/*
 * Runs an augmented-reality screen that lays points of interest (POIs) and a radar over the camera
 * preview, driven by orientation sensors and location updates. onCreate wires the sensors, stacks
 * the preview, the DrawOnTop overlay and a button bar, registers GPS callbacks and starts Handler
 * loops: a sensor redraw tick, an optional periodic POI download and a 4-second localization
 * check. POIs go from the database into m_hashAllPOIS, are filtered by radius into
 * m_hashVisiblePOIS and a distance-ordered list, then become screen and radar bitmaps on each
 * tick, which are handed to DrawOnTop. Static state in Globals, LibProjectConstants, m_sensors and
 * onCloseMe carries download requests, the wanted POI type and closing intent across activities
 * and resumes.
 */
package eu.fenrelix.ds.arlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dradalor.airbi.ABEngine;
import com.dradalor.airbi.ABPushNotificationListener;
import com.dradalor.airbi.descriptors.NotificationDescriptor;

import eu.fenrelix.arlib.baseclasses.DrawOnTop;
import eu.fenrelix.arlib.baseclasses.Preview;
import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.beans.BeanLocation;
import eu.fenrelix.arlib.beans.BitBean;
import eu.fenrelix.arlib.beans.DisplayPOIBean;
import eu.fenrelix.arlib.beans.DisplayRadarMarkerBean;
import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.arlib.beans.PositioningControlsBean;
import eu.fenrelix.arlib.beans.SensorsBean;
import eu.fenrelix.arlib.constants.LibARConstants;
import eu.fenrelix.arlib.interfaces.CustomTouchListener;
import eu.fenrelix.arlib.interfaces.LocationChangedInterface;
import eu.fenrelix.arlib.interfaces.SensorAccuracyChangedInterface;
import eu.fenrelix.arlib.utils.GPSUtils;
import eu.fenrelix.arlib.utils.SensorsUtils;
import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.beans.POIRefreshResultBean;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;
import eu.fenrelix.ds.arlib.interfaces.POIRefreshTaskEnded;
import eu.fenrelix.ds.arlib.interfaces.POIUpdateFinishedListener;
import eu.fenrelix.ds.arlib.poi.POILoader;
import eu.fenrelix.ds.arlib.poi.POITypes;
import eu.fenrelix.ds.arlib.tasks.DownloadPOITask;
import eu.fenrelix.ds.arlib.tasks.FirstLoadPOITask;
import eu.fenrelix.ds.arlib.utils.DBUtils;
import eu.fenrelix.ds.arlib.utils.MyLog;

import it.cap.java.CapTimer;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MainAR extends CustomActivity implements SensorEventListener, ABPushNotificationListener {

	/**
	 * Static, so it outlives this instance: CloseMe sets it, the next onResume sees it and calls
	 * finish, and onDestroy clears it again.
	 */
	private static boolean onCloseMe = false;
	private PositioningControlsBean m_posBean;
	/**
	 * Dialog codes are passed to the one- and two-button dialogs and matched in
	 * DialogPressedButtonOk. DIALOG_CODE_POIS_AGGIORNATI has no case there, so its button gets
	 * only the base handling.
	 */
	protected final int DIALOG_CODE_RICHIESTA_USCITA = 10;
	protected final int DIALOG_CODE_POIS_AGGIORNATI = 15;
	protected final int ACTIVITY_RESULT_CONFERMA_USCITA = 20;
	protected final int DIALOG_OPEN_GPS_SETTINGS = 25;
	public static final int DIALOG_CODE_UPDATE_POIS = 100;

	protected final int DIALOG_CODE_ERROR_OCCURED = 30;

	// sensors and controls variables
	SensorManager sensorMan;
	Sensor accelerometer;
	Sensor magnetometer;
	Sensor orientationer;
	/**
	 * Static, so the radius index, location and last readings are shared by every instance.
	 * onSensorChanged replaces it with the bean that SetSensorValues2 returns.
	 */
	private static SensorsBean m_sensors = new SensorsBean();
	SensorsUtils sensorsUtils = new SensorsUtils();
	/**
	 * Each handler drives one self-reposting Runnable: GetSensorValues, downloadPOIs and
	 * checkAvailabilityOfLocalizationSensors. Keeping them apart lets removeCallbacks stop one
	 * loop without touching the others.
	 */
	private Handler mHandlerOrientation = new Handler();
	private Handler mHandlerUpdatePOIs = new Handler();
	private Handler mHandlerCheckAvailabilityOfLocalizationSensors = new Handler();
	private GPSUtils mGPSUtils;
	private Preview m_Preview = null;
	private DrawOnTop m_Draw = null;

	/**
	 * Every POI of the current type, keyed by id. UpdateVisiblePOIList also looks up ski-area
	 * entries here by the value of getSkiArea.
	 */
	private Hashtable<String, POIBean> m_hashAllPOIS = null;
	/**
	 * Cleared and refilled by UpdateVisiblePOIList with the POIs inside the current radius, or
	 * with their ski-area substitutes.
	 */
	private Hashtable<String, POIBean> m_hashVisiblePOIS = null;
	/**
	 * Keys are "0", "1", ... in insertion order, and values are "distance|id".
	 * UpdateVisiblePOIList sorts the values so that key "0" holds the farthest entry.
	 */
	private Hashtable<String, String> m_hashPOIDistanceOrderedList = new Hashtable<String, String>();
	/**
	 * Rebuilt on every redraw tick by FillDisplayPOIHashTable, together with m_hashRadarMarkers.
	 * Both stay null until the first tick that has a location.
	 */
	private Hashtable<String, DisplayPOIBean> m_hashPOIS4Screen = null;
	private Hashtable<String, DisplayRadarMarkerBean> m_hashRadarMarkers = null;

	/**
	 * Empty while the normal type is shown; otherwise it holds the type that SwitchView restores.
	 * Because it is static, the switched state survives a new instance.
	 */
	public static String LAST_DISPLAYED_POI_TYPE = "";
	private String m_currentDisplayedPOIType = "1";

	/**
	 * Counts redraw ticks between grid refreshes; WriteSensorValues resets it when it passes
	 * SensorsUtils.loopsUntilRefreshGrid.
	 */
	private int m_timeToStoreGrid = 0;
	private String m_descOrientation = "LANDSCAPE BTN SX";
	private Context mContext = null;
	private int m_radarCenterX;
	private int m_radarCenterY;
	private int m_radarRadiusPx;
	Typeface mFont = null;
	private View m_tappedView = null;
	private int m_defDrawable = -1;
	SeekBar m_seek = null;
	LinearLayout m_linearLay = null;
	/**
	 * Fixed view id given to the radius seek bar each time ShowRadiusSeekBar creates it.
	 */
	private static final int SEEKBAR_ID = 17043521;

	/**
	 * Last seek bar position. It is committed to m_sensors only when the user releases the bar.
	 */
	int m_progress = 0;

	/**
	 * Set by onPause. onResume clears it only on its normal path. While true, onSensorChanged
	 * ignores events and the redraw tick skips drawing.
	 */
	private boolean m_onPause = false;
	/**
	 * Read by the download callback when the task ends. DownloadPOIS refuses to start while a
	 * download runs, so the value can't change under a running task.
	 */
	private boolean m_downloadPOISilent;


	/**
	 * A failure to start the analytics session is only printed, so it never stops the activity
	 * from starting.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_KEY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Ends the analytics session opened in onStart and releases the camera preview whenever the
	 * activity leaves the screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		if (m_Preview != null)
			m_Preview.SpegniFotocamera();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Releases GPS, sensor listeners, the preview and the ABEngine service, then kills its own
	 * process. Nothing runs after that, and the static state (m_sensors, LAST_DISPLAYED_POI_TYPE,
	 * Globals) is gone with the process.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGPSUtils != null) {
			mGPSUtils.StopListener(this);
		}
		getSensorMan().unregisterListener(this);
		if (m_Preview != null)
			m_Preview.SpegniFotocamera();
		onCloseMe = false;
		CaligooStop();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Called first in onCreate. It sets mContext, which CaligooStop later needs. A non-zero init
	 * result is only left unlogged. The service, push notifications and this activity as push
	 * listener are set up only when the engine is not already running.
	 */
	private void CaligooStart() {
		// caligoo
		mContext = getApplicationContext();

		if (ABEngine.getInstance(mContext).init() == 0) {
			MyLog.d("CALIGOO", "ABEngine init OK");
		}
		
		// The device id falls back from the telephony id to ro.serialno, read by reflection, to
		// the current time. Reflection errors, or an empty ro.serialno, select the time-based id.
		if (!ABEngine.getInstance(mContext).isEngineRunning()) {
			MyLog.d("recupero info dispositivo");
			// start our service
			String deviceId = "";			
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deviceId  = tManager.getDeviceId();  
			if(deviceId == null){
				String serial = null;
				try {
				    Class<?> c = Class.forName("android.os.SystemProperties");
				    Method get = c.getMethod("get", String.class);
				    serial = (String) get.invoke(c, "ro.serialno");
				} catch (Exception e) {
				}
				if(serial != null && serial.length() > 0){
					deviceId = "WF-SER-"+serial;
				} else {
					deviceId = "WF-MIL-"+ System.currentTimeMillis();
				}
			}
			MyLog.d("info dispositivo: "+deviceId); 
			HashMap<String, String> additionalInfo = null;
			// The notification carries an Intent back to MainAR, and additionalInfo is passed as
			// null.
			ABEngine.getInstance(mContext).startABWiFiService(deviceId, additionalInfo,
					new NotificationDescriptor(new Intent(this, MainAR.class), getString(R.string.app_name), "Running", R.drawable.icon));
			// get push notifications
			ABEngine.getInstance(mContext).enablePushNotification();
			ABEngine.getInstance(mContext).registerPushNotificationListener(this);
		}
	}

	/**
	 * Depends on mContext from CaligooStart. release is called whether or not the connectivity
	 * service was running.
	 */
	private void CaligooStop() {
		if (ABEngine.getInstance(mContext).isEngineRunning()) {
			ABEngine.getInstance(mContext).stopABConnectivityService();
		}
		ABEngine.getInstance(mContext).release();
	}

	/**
	 * Does not finish the activity. It stops the redraw and periodic download loops, resets the
	 * wanted POI type to "1", clears the closing flags and sets onCloseMe, so the next onResume
	 * finishes. The localization check loop keeps running.
	 */
	private void CloseMe() {
		mHandlerOrientation.removeCallbacks(GetSensorValues);
		mHandlerUpdatePOIs.removeCallbacks(downloadPOIs);
		LibProjectConstants.setWantedIdPOIType("1");
		Globals.setOnCloseDialog(false);
		Globals.setForceClose(false);
		onCloseMe = true;
	}

	/**
	 * On the normal path only one reload runs, in this order: a pending download request, then a
	 * requested database reload, then a change of wanted POI type. The live update timer is
	 * rescheduled only when none of them ran.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyLog.d(LibProjectConstants.TAG, "RESUME !");
		if (onCloseMe) {
			MyLog.d(LibProjectConstants.TAG, "ON RESUME WITH onCloseMe!!");
			finish();
		} else {
			if (!Globals.isForceClose()) {
				m_onPause = false;
				boolean checkLiveUpdateSettings = true;
				// A request equal to DOWNLOAD_REQUEST_POI_FULL runs a full download. Any other
				// value that isn't the clear value runs a delta download. Both are non-silent.
				if (Globals.getDownloadPOIRequested() != Globals.DOWNLOAD_CLEAR_POI_REQUEST) {
					checkLiveUpdateSettings = false;
					DownloadPOIS(false, (Globals.getDownloadPOIRequested() == Globals.DOWNLOAD_REQUEST_POI_FULL));
					Globals.setDownloadPOIRequest(Globals.DOWNLOAD_CLEAR_POI_REQUEST); // azzero sempre, qualunque sia il risultato
				}
				else if (Globals.isSqlLoadPOIRequested()) {
					checkLiveUpdateSettings = false;
					Globals.setSqlLoadPOIRequest(false);
					LoadPOIFromDB(m_currentDisplayedPOIType);
					UpdateVisiblePOIList();
				}
				else if (!LibProjectConstants.getWantedIdPOIType().equals(m_currentDisplayedPOIType)) {
					checkLiveUpdateSettings = false;
					ChangeVisualizedPOI(LibProjectConstants.getWantedIdPOIType());
				}
				// Reached on a plain resume, and also on the first resume after onCreate.
				// Rescheduling removes any pending download, so the next periodic download comes
				// one full interval later.
				if (checkLiveUpdateSettings) {
					CheckLiveUpdateSettings();
				}
				// Keeps the switch button's look in step with LAST_DISPLAYED_POI_TYPE, which may
				// have changed while another activity was in front.
				setSwitchViewButton();
			} else {
				ForceClose();
			}
		}
	}

	/**
	 * Stores the type both in LibProjectConstants and locally, so the comparison in onResume
	 * matches afterwards, then reloads from the database and filters again.
	 */
	private void ChangeVisualizedPOI(String wantedPoi) {
		LibProjectConstants.setWantedIdPOIType(wantedPoi);
		m_currentDisplayedPOIType = wantedPoi;
		LoadPOIFromDB(wantedPoi);
		UpdateVisiblePOIList();
	}

	/**
	 * Replaces m_hashAllPOIS with a new table from POILoader. The visible list still shows the old
	 * data until UpdateVisiblePOIList runs.
	 */
	private void LoadPOIFromDB(String wantedPoi) {
		POILoader poiLoader = new POILoader(m_display, m_db);
		m_hashAllPOIS = poiLoader.loadPOIs(wantedPoi);
	}

	/**
	 * Does nothing when offline or when a download already runs. The in-progress flag is set
	 * before the task starts and cleared at the end of the callback in both outcomes, which also
	 * blocks the back key in the meantime.
	 */
	private void DownloadPOIS(boolean _silentMode, boolean _fullUpdate) {
		if (isOnline() && !Globals.isDownloadInProgress()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orientation", m_descOrientation);
			FlurryAgent.onEvent("EVENT_Download_Delta_POIs",map);

			Globals.setDownloadInProgress(true);
			m_downloadPOISilent = _silentMode;
			DownloadPOITask poiUpdater = new DownloadPOITask(this, _fullUpdate);

            poiUpdater.setPOIUpdateFinishedListener(new POIUpdateFinishedListener() {
                @Override
                public void onPOIUpdateFinished(POIRefreshResultBean result) {
                    if (result.isResultOK()) {
                        LoadPOIFromDB(m_currentDisplayedPOIType);
                        UpdateVisiblePOIList();
                        if (!m_downloadPOISilent)
                            MessageToast(getString(R.string.message_toast_update_ok).replace("|n|", "" + result.getReceivedPOIs()));
                    } else {
                        // On failure the GPS icon is refreshed: passing true, when either provider
                        // works, hides it.
                        ChangeGPSIconVisibility((mGPSUtils.isGPSLocalizationWorking() || mGPSUtils
                                .isNetworkLocalizationWorking(isOnline())));
                        // The error dialog is skipped for silent downloads and while the screen is
                        // closing.
                        if (!m_downloadPOISilent && !Globals.isOnCloseDialog())
                            ShowOneButtonDialog(getString(R.string.message_toast_update_ko)
                                            + result.getResultMessage(),
                                    getString(R.string.buttons_close),
                                    DIALOG_CODE_POIS_AGGIORNATI);
                    }
                    Globals.setDownloadInProgress(false);
                }
            });

			// The listener must be set before AggiornaPoi, because the result is delivered only
			// through it.
			poiUpdater.AggiornaPoi();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		m_onPause = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back is passed on only while no download runs, since the default handling closes the view.
		if (keyCode != KeyEvent.KEYCODE_BACK || !Globals.isDownloadInProgress())
			handled = super.onKeyDown(keyCode, event);
		WriteDebugLog("KEY DOWN!");
		// While a download runs, the back key only logs. Back is always reported as handled,
		// other keys as the default handling reports them.
		if (!Globals.isDownloadInProgress()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				
				// This flag stops later dialogs from the download callback, the localization check
				// and the initial load from opening while the screen closes.
				Globals.setOnCloseDialog(true);
				WriteDebugLog("BACK PRESSED!");
				CloseMe();
				break;
			}
		} else {
			WriteDebugLog("download in progress.");
		}
		return handled;
	}

	/**
	 * After an error, OK closes the screen at once. After the initial load, OK on the update offer
	 * runs a non-silent delta download.
	 */
	@Override
	public void DialogPressedButtonOk(int _dialogCode) {
		super.DialogPressedButtonOk(_dialogCode);
		switch (_dialogCode) {
		case DIALOG_CODE_RICHIESTA_USCITA:
			CloseMe();
			break;
		case DIALOG_OPEN_GPS_SETTINGS:
			launchGPSOptions();
			break;
		case DIALOG_CODE_ERROR_OCCURED:
			CloseMe();
			finish();
			break;
		case DIALOG_CODE_UPDATE_POIS:
			DownloadPOIS(false, false);
			break;
		}
	}

	/**
	 * Only CloseMe runs here, so the activity stays until the next onResume sees onCloseMe and
	 * finishes it.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		WriteDebugLog("closing MainAR for onLowMemory");
		Map<String, String> map = new HashMap<String, String>();
		map.put("form", "AR");
		map.put("orientation", m_descOrientation);
		FlurryAgent.onEvent("ERROR_Low_Memory",map);
		CloseMe();
	}

	public void setSensorMan(SensorManager sensorMan) {
		this.sensorMan = sensorMan;
	}

	public SensorManager getSensorMan() {
		return sensorMan;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// tweak the injected lib parameters with parameters from the main app
		LibARConstants.USES_FAKE_POIS = LibProjectConstants.USES_FAKE_POIS;
		// With a fixed location, the fake-POI setting chooses between the two fixed sources: the
		// DEV location for fake POIs, otherwise the DS location.
		if (LibProjectConstants.USES_FIXED_LOCATION)
			LibARConstants.CURRENT_LOCATION_SOURCE = LibProjectConstants.USES_FAKE_POIS ? LibARConstants.USE_FIXED_DEV_LOCATION : LibARConstants.USE_FIXED_DS_LOCATION;
		LibARConstants.TAG = LibProjectConstants.TAG;
		 
		CaligooStart();

		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "MainAR");
			map.put("timestamp", new CapTimer().getDateTime());
			FlurryAgent.onEvent("EVENT_Activity_Created",map);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Builds 24 radius steps in km, each about 25% larger and rounded to one decimal. For
			// example, i=0 gives 300/100 = 3, so 0.3. i=1 has start 0.375, giving 375, rounded
			// 3.75 to 4, so 0.4. The last step, i=23, is about 50.8.
			double[] arr_radiusValues = new double[24];
			double start = 0.3;
			for (int i = 0; i < arr_radiusValues.length; i++) {
				double tmp  = (int) (1000 * start);
				tmp = Math.round(tmp/100);
				arr_radiusValues[i] = tmp/10;
				start = start * 1.25;
			}
			
			sensorsUtils.setSensorAccuracyInterface(new SensorAccuracyChangedInterface() {				
				@Override
				public void AccuracyChanged(boolean isGood) {
					if (!isGood)
						MessageToast(getString(R.string.message_toast_shake));
				}
			});
			
			// Index 10 is the default radius: 0.3·1.25^10 ≈ 2.794, which gives 2793, rounded 27.93
			// to 28, so 2.8 km.
			m_sensors.setArrRadiusValues(arr_radiusValues);
			m_sensors.setRadiusKMIndex(10);
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setSensorMan((SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE));
			accelerometer = getSensorMan().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = getSensorMan().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			orientationer = getSensorMan().getDefaultSensor(Sensor.TYPE_ORIENTATION);

			// Below 1100 MHz the redraw tick runs every 100 ms and refreshes the grid about every
			// 11 ticks, with UI-rate sensors. Otherwise it runs every 45 ms, every 24 ticks, with
			// game-rate sensors. That is about 1.1 s per grid refresh in both cases.
			if (Globals.getMaxMHZ() < 1100) {
				WriteDebugLog("Low performance processor.");
				SensorsUtils.setRetrieveSensorsValuesIntervalMillis(100);
				SensorsUtils.setLoopsUntilRefreshGrid(10);
				getSensorMan().registerListener(this, orientationer, SensorManager.SENSOR_DELAY_UI);
				getSensorMan().registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
				getSensorMan().registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
			}
			else {
				WriteDebugLog("Good performance processor.");
				SensorsUtils.setRetrieveSensorsValuesIntervalMillis(45);
				SensorsUtils.setLoopsUntilRefreshGrid(23);
				getSensorMan().registerListener(this, orientationer, SensorManager.SENSOR_DELAY_GAME);
				getSensorMan().registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
				getSensorMan().registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
			}

			// The overlay exists before RefreshLayout, which hands it the positioning bean, and
			// the preview is told to draw it.
			m_Draw = new DrawOnTop(this);
			m_Preview = new Preview(this);
			m_Preview.setDrawOnTop(m_Draw);
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			m_Draw.setDisplay(display);

			m_posBean = new PositioningControlsBean();
			m_display = Globals.obtainDisplayObject(getApplicationContext());
			m_display.setCurrentOrientation(Configuration.ORIENTATION_PORTRAIT);

			// On an empty Point table, TestPOIPresenceOnDB starts the asynchronous first load,
			// whose callback loads the POIs. Otherwise they are loaded here.
			if (TestPOIPresenceOnDB()) {
				LoadPOIFromDB(m_currentDisplayedPOIType);
			}

			// load and initialize density-dependent images
			m_hashVisiblePOIS = new Hashtable<String, POIBean>();

			// RefreshLayout makes the preview the content view. The addContentView calls below
			// stack the overlay and then the button bar above it. m_hashVisiblePOIS is created
			// just before, ahead of the GPS callback and timers that call UpdateVisiblePOIList.
			RefreshLayout(m_display.getCurrentOrientation());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			addContentView(m_Draw, lp);

			// add background with buttons
			LinearLayout linearPulsanti = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sfondo_pulsanti, null);
			addContentView(linearPulsanti, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));

			
			// The winter build hides the search and switch-view buttons.
			if (LibProjectConstants.IS_WINTER_VERSION) {
				fV(R.id.btnSearch).setVisibility(View.GONE); 
				fV(R.id.btnFastAct).setVisibility(View.GONE);				
			}
			if (mFont == null)
				mFont = Typeface.createFromAsset(getAssets(), "fonts/EtelkaText.otf");
			m_lu.setFont(linearPulsanti, mFont);
			
			// initialize default button size
			ImageButton img = (ImageButton) fV(R.id.btnInfo);
			// The default button size comes from the info button's drawable. ShowRadiusSeekBar
			// uses it to size the seek bar.
			m_posBean.setDefBtnWidth(img.getDrawable().getIntrinsicWidth());
			m_posBean.setDefBtnHeight(img.getDrawable().getIntrinsicHeight());

			// The label starts from the current radius in km, for example 2800 m shown as 2.8.
			SetImageForRadiusButton(m_sensors.getRadiusMt() / 1000.0);

			// registering GPS provider
			mGPSUtils = new GPSUtils(m_sensors);			
			mGPSUtils.setOnLocationChanged(new LocationChangedInterface() {
				@Override
				public void onLocationChanged(BeanLocation location) {
					SetPOIDistanceFromObserver(location);
				}
			});
			mGPSUtils.StartListener(this);
			// With a fixed location, distances are computed at once from the location already
			// stored in m_sensors.
			if (LibProjectConstants.USES_FIXED_LOCATION)
				SetPOIDistanceFromObserver(m_sensors.getLocation());

			// adding new orientation runnable for sensors values update
			mHandlerUpdatePOIs.removeCallbacks(downloadPOIs);
			// Each loop is removed before it is posted, so only one chain of each runs.
			// downloadPOIs is posted later, by LoadSettings through CheckLiveUpdateSettings.
			mHandlerOrientation.removeCallbacks(GetSensorValues);
			mHandlerOrientation.postDelayed(GetSensorValues, SensorsUtils.retrieveSensorsValuesIntervalMillis);
			mHandlerCheckAvailabilityOfLocalizationSensors.removeCallbacks(checkAvailabilityOfLocalizationSensors);
			mHandlerCheckAvailabilityOfLocalizationSensors.postDelayed(checkAvailabilityOfLocalizationSensors, 4000);
			// Runs last, because it may start a download whose callback needs the views and tables
			// set up above.
			LoadSettings();
		} catch (Exception e) {
			// Any failure during setup marks a forced close and shows the error dialog. Its OK
			// button then closes and finishes the activity.
			e.printStackTrace();
			Globals.setForceClose(true);
			ForceClose();
		}
	}

	/**
	 * ifnull makes the count query return a value even on no rows. A zero count starts the first
	 * load and returns false, so onCreate skips loading from the database. A non-numeric value
	 * throws, and onCreate's catch handles it.
	 */
	private boolean TestPOIPresenceOnDB() {
		String query = "";
		int numRighe;
		boolean ret = true;
		query = "select ifnull(count(id_point),0) count from Point";
		String val = DBUtils.getFirstValue(m_db.FastExecuteQuery(query), "count");
		numRighe = Integer.parseInt(val);
		if (numRighe == 0) {
			ret = false;
			InitialPOIRefresh();
		}
		return ret;
	}

	/**
	 * The single Configuration row is kept in m_arrDati and read by getFirstValue with lowercase
	 * column names. A full update on each startup wins over a pending full update, which wins over
	 * a delta update on startup.
	 */
	private void LoadSettings() {
		String query;		
		boolean runDeltaUpdatePOI = false;
		boolean runFullUpdatePOI = false;

		query = "select updateStartUp,liveUpdateEnabled,liveUpdateFrequency,fullPOIUpdateOnNextStartup,fullPOIUpdateOnEachStartup from Configuration";
		m_arrDati = m_db.FastExecuteQuery(query);
				
		if (getFirstValue("fullpoiupdateoneachstartup").equals("1"))
			runFullUpdatePOI = true;
		else if (getFirstValue("fullpoiupdateonnextstartup").equals("1"))
			runFullUpdatePOI = true;
		else if (getFirstValue("updatestartup").equals("1"))
			runDeltaUpdatePOI = true;

		// Uses its own task instead of DownloadPOIS: it ignores the in-progress flag and is never
		// silent. On success it clears fullPOIUpdateOnNextStartup, so a requested full update runs
		// only once.
		if (isOnline() && (runDeltaUpdatePOI || runFullUpdatePOI)) {
			Globals.setDownloadInProgress(true);
			DownloadPOITask poiUpdater;
			if (runFullUpdatePOI)
				poiUpdater = new DownloadPOITask(this, true);
			else
				poiUpdater = new DownloadPOITask(this, false);

			poiUpdater.setPOIUpdateFinishedListener(new POIUpdateFinishedListener() {
                @Override
                public void onPOIUpdateFinished(POIRefreshResultBean result) {
                    if (result.isResultOK()) {
                        LoadPOIFromDB(m_currentDisplayedPOIType);
                        UpdateVisiblePOIList();
                        m_db.FastExecuteUpdate("update Configuration set fullPOIUpdateOnNextStartup = 0 ");
                        MessageToast(getString(R.string.message_toast_update_ok).replace("|n|", "" + result.getReceivedPOIs()));
                    } else {
                        ShowOneButtonDialog(getString(R.string.message_toast_update_ko) + result.getResultMessage(), getString( R.string.buttons_close), DIALOG_CODE_POIS_AGGIORNATI);
                    }
                    Globals.setDownloadInProgress(false);
                }
            });

			poiUpdater.AggiornaPoi();
		}

		// liveUpdateFrequency is read as whole minutes, and a non-numeric value throws into
		// onCreate's catch. When live update is off, the minutes are set to 0.
		if (getFirstValue("liveupdateenabled").equals("1")) {
			int minutes = Integer.parseInt(getFirstValue("liveupdatefrequency"));
			Globals.setMinutesRefreshPOIs(minutes);
		} else
			Globals.setMinutesRefreshPOIs(0);

		CheckLiveUpdateSettings();

	}

	/**
	 * Removing first means repeated calls from onResume and LoadSettings keep a single chain. When
	 * the interval is zero or less, no periodic download is scheduled.
	 */
	private void CheckLiveUpdateSettings() {
		mHandlerUpdatePOIs.removeCallbacks(downloadPOIs);
		if (Globals.getMillisRefreshPOIs() > 0) {
			mHandlerUpdatePOIs.postDelayed(downloadPOIs, Globals.getMillisRefreshPOIs());
		}
	}

	/**
	 * Sets the preview as the content view, routes its touches, picks radar resources by display
	 * size, records the bitmap sizes, then positions the radar.
	 */
	private void RefreshLayout(int _orientation) {
		m_sensors.setScreenOrientation(_orientation);

		m_display.setCurrentOrientation(_orientation);
		setContentView(m_Preview);
		// Touched names are the BitBean names set in WriteSensorValues. Stripping the prefix gives
		// the key into m_hashAllPOIS, for example "SKIAREA12" gives "12". Any other name, such as
		// a radar marker, is ignored.
		m_Preview.setOnCustomTouchListener(new CustomTouchListener() {
			@Override
			public void onTouchItem(String itemName) {
				if (itemName.startsWith("POI")) {
					POIBean poi = m_hashAllPOIS.get(itemName.substring("POI".length()));
					ApriSchedaImpianto(poi);
				} else if (itemName.startsWith("SKIAREA")) {
					POIBean poi = m_hashAllPOIS.get(itemName.substring("SKIAREA".length()));
					ApriSchedaSkiArea(poi);
				} else if (itemName.startsWith("ACTIVITY")) {
					POIBean poi = m_hashAllPOIS.get(itemName.substring("ACTIVITY".length()));
					ApriSchedaActivity(poi);
				}
			}
		});

		// Sizes 0 and 1 share the 1.5x radar and a 10 px border and double the POI bitmaps. Size 2
		// keeps the 1.5x radar with 30 px. Size 3 uses the 2x radar with 45 px. Any other value
		// keeps the bean's previous resource ids.
		switch (m_display.getDisplaySize()) {
		case 0:
			m_posBean.setIdRes_Radar(R.drawable.radar_1_5x);
			m_posBean.setIdRes_RadarGrid(R.drawable.radar_grid_1_5x);
			m_posBean.setIdRes_RadarVisibleArea(R.drawable.radar_visible_area_1_5x);
			m_posBean.setBtnBorderRDistance(10);
			m_posBean.setBtnBorderBDistance(10);
			m_Preview.setDoublePOIBitSizeForSmallerScreens(true);
			break;
		case 1:
			m_posBean.setIdRes_Radar(R.drawable.radar_1_5x);
			m_posBean.setIdRes_RadarGrid(R.drawable.radar_grid_1_5x);
			m_posBean.setIdRes_RadarVisibleArea(R.drawable.radar_visible_area_1_5x);
			m_posBean.setBtnBorderRDistance(10);
			m_posBean.setBtnBorderBDistance(10);
			m_Preview.setDoublePOIBitSizeForSmallerScreens(true);
			break;
		case 2:
			m_posBean.setIdRes_Radar(R.drawable.radar_1_5x);
			m_posBean.setIdRes_RadarGrid(R.drawable.radar_grid_1_5x);
			m_posBean.setIdRes_RadarVisibleArea(R.drawable.radar_visible_area_1_5x);
			m_posBean.setBtnBorderRDistance(30);
			m_posBean.setBtnBorderBDistance(30);
			m_Preview.setDoublePOIBitSizeForSmallerScreens(false);
			break;
		case 3:
			m_posBean.setIdRes_Radar(R.drawable.radar_2x);
			m_posBean.setIdRes_RadarGrid(R.drawable.radar_grid_2x);
			m_posBean.setIdRes_RadarVisibleArea(R.drawable.radar_visible_area_2x);
			m_posBean.setBtnBorderRDistance(45);
			m_posBean.setBtnBorderBDistance(45);
			m_Preview.setDoublePOIBitSizeForSmallerScreens(false);
			break;
		}

		// The radar bitmaps are decoded only to read their sizes. The radar radius in pixels is
		// half the radar width, so a 200 px radar maps the search radius to 100 px.
		Bitmap bit = BitmapFactory.decodeResource(this.getResources(), m_posBean.getIdRes_Radar());
		int bitWidth = bit.getWidth();
		int bitHeight = bit.getHeight();
		m_posBean.setDefRadarWidth(bitWidth);
		m_posBean.setDefRadarHeight(bitHeight);
		m_radarRadiusPx = bitWidth / 2;

		bit = BitmapFactory.decodeResource(this.getResources(), m_posBean.getIdRes_RadarGrid());
		bitWidth = bit.getWidth();
		bitHeight = bit.getHeight();
		m_posBean.setDefRadarGridWidth(bitWidth);
		m_posBean.setDefRadarGridHeight(bitHeight);

		bit = BitmapFactory.decodeResource(this.getResources(), m_posBean.getIdRes_RadarVisibleArea());
		bitWidth = bit.getWidth();
		bitHeight = bit.getHeight();
		m_posBean.setDefRadarAreaWidth(bitWidth);
		m_posBean.setDefRadarAreaHeight(bitHeight);

		// Must follow the size reads above, because the positions are computed from them.
		m_posBean = UpdateControlsPosition();
		m_Draw.setPositioningBean(m_posBean);
	}

	protected void ApriSchedaSkiArea(POIBean poi) {
		Map<String, String> map = new HashMap<String, String>();	
		map.put("orientation", m_descOrientation);
		map.put("skiarea", poi.getTitle());
		FlurryAgent.onEvent("EVENT_Scheda_SKIAREA_da_AR", map);

		Intent skiarea = new Intent(this, SchedaSkiArea.class);
		skiarea.putExtra("skiarea", poi.getTitle());
		startActivity(skiarea);
	}

	protected void ApriSchedaActivity(POIBean poi) {
		Map<String, String> map = new HashMap<String, String>();	
		map.put("orientation", m_descOrientation);
		map.put("attivita", poi.getTitle());
		FlurryAgent.onEvent("EVENT_Scheda_ACTIVITY_da_AR", map);

		Intent intent = new Intent(this, SchedaAttivita.class);
		intent.putExtra("activity_id", poi.getIdPoint());
		startActivity(intent);
	}

	protected void ApriSchedaImpianto(POIBean poi) {
		Map<String, String> map = new HashMap<String, String>();	
		map.put("orientation", m_descOrientation);
		map.put("poi", poi.getTitle());
		FlurryAgent.onEvent("EVENT_Scheda_POI_da_AR", map);

		Intent scheda = new Intent(this, SchedaPOI.class);
		scheda.putExtra("id_impianto", poi.getIdPoint());
		scheda.putExtra("impianto", poi.getTitle());
		scheda.putExtra("dati", poi.getDescr());
		scheda.putExtra("status", poi.getStatus());
		scheda.putExtra("imgurl", poi.getImgDetail().trim());
		scheda.putExtra("skiarea", poi.getSkiArea());
		startActivity(scheda);
	}

	private void ShowInfo() {
		Intent info = new Intent(this, SchedaInfo.class);
		startActivity(info);
	}

	private void ShowOptions() {
		Intent opt = new Intent(this, SchedaOpzioniPOI.class);
		startActivity(opt);
	}

	private void ShowPOIsOnMap() {
		Intent map = new Intent(this, MappaPOI.class);
		startActivity(map);
	}

	/**
	 * Shows the tap background, sleeps 80 ms on a worker thread, then restores the default on the
	 * UI thread. The view and default drawable are kept in fields, so a second tap within 80 ms
	 * makes both restores target the latest view.
	 */
	@SuppressLint("NewApi")
	public void ApplyTapEffect(int _viewId, int _tapDrawable, int _defDrawable) {
		m_tappedView = fV(_viewId);
		m_defDrawable = _defDrawable;
		// Before Jelly Bean only setBackgroundDrawable exists. From Jelly Bean on, setBackground
		// is used.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			m_tappedView.setBackgroundDrawable(getResources().getDrawable(_tapDrawable));
			Thread backgroundThread = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							m_tappedView.setBackgroundDrawable(getResources().getDrawable(m_defDrawable));
						}
					});
				}
			});
			backgroundThread.start();
		}
		else {
			m_tappedView.setBackground(getResources().getDrawable(_tapDrawable));
			Thread backgroundThread = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							m_tappedView.setBackground(getResources().getDrawable(m_defDrawable));
						}
					});
				}
			});
			backgroundThread.start();
		}
	}

	protected void ShowRadiusSeekBar() {
		ApplyTapEffect(R.id.btnRadius, R.color.buttons_background_selected, R.color.buttons_background);		
		// Width of the button column. For example, a 60 px button with a 10 px border gives 80, so
		// on size 0 the bar is 430 − 80 = 350 px wide, padded 80 px on the right.
		int buttonsBarWidth = m_posBean.getDefBtnWidth() + (m_posBean.getBtnBorderRDistance() * 2);
		if (m_linearLay != null) {
			m_linearLay.setVisibility(View.GONE);
			m_seek.setVisibility(View.GONE);
			m_linearLay = null;
			m_seek = null;
		} else {
			m_seek = new SeekBar(this);
			m_seek.setId(SEEKBAR_ID);
			m_linearLay = new LinearLayout(this);
			m_linearLay.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			// Bar height and width depend on display size. Sizes 2 and 3 share the same values.
			switch (m_display.getDisplaySize()) {
			case 0:
				lp.height = 35;
				lp.width = 430 - buttonsBarWidth;
				break;
			case 1:
				lp.height = 40;
				lp.width = 450 - buttonsBarWidth;
				break;
			case 2:
				lp.height = 45;
				lp.width = 600 - buttonsBarWidth;
				break;
			case 3:
				lp.height = 45;
				lp.width = 600 - buttonsBarWidth;
				break;
			}

			m_seek.setPadding(0, 0, buttonsBarWidth, 0);
			m_seek.setLayoutParams(lp);

			addContentView(m_linearLay, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
			m_linearLay.addView(m_seek, lp);
			// The maximum is 23 for the 24 radius steps, so the progress value is itself the index
			// into the radius table.
			m_seek.setMax(m_sensors.getArrRadiusValues().length - 1);

			m_seek.setProgress(m_sensors.getRadiusKMIndex());
			m_progress = m_sensors.getRadiusKMIndex();
			m_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Releasing the bar hides it, commits the index and filters the POIs once.
				// onProgressChanged only updates the label while the user drags.
				public void onStopTrackingTouch(SeekBar seekBar) {
					m_linearLay.setVisibility(View.GONE);
					m_seek.setVisibility(View.GONE);
					m_linearLay = null;
					m_seek = null;
					m_sensors.setRadiusKMIndex(m_progress);
					UpdateVisiblePOIList();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					m_progress = progress;
					SetImageForRadiusButton(m_sensors.getArrRadiusValues()[progress]);
				}
			});
		}
	}

	private PositioningControlsBean UpdateControlsPosition() {

		// The radar centre sits half a radar from the left border and from the bottom. For
		// example, a 200×200 radar, a 10 px border and a 480 px height give x = 110 and y = 480 −
		// 100 − 10 = 370.
		m_radarCenterX = (m_posBean.getDefRadarWidth() / 2) + m_posBean.getBtnBorderRDistance();
		m_radarCenterY = (m_display.getCurrentHeight()) - (m_posBean.getDefRadarHeight() / 2) - m_posBean.getBtnBorderBDistance();
		m_posBean.setPosXradarCenter(m_radarCenterX);
		m_posBean.setPosYradarCenter(m_radarCenterY);

		Bitmap radarArea = BitmapFactory.decodeResource(this.getResources(), m_posBean.getIdRes_RadarVisibleArea());
		m_posBean.setBitmapRadarArea(radarArea);

		// The visible-area overlay starts a quarter radar in from the border and sits its own
		// height above the radar centre.
		int posX = (m_posBean.getDefRadarWidth() / 4) + m_posBean.getBtnBorderRDistance();
		int posY = (m_display.getCurrentHeight()) - m_posBean.getDefRadarAreaHeight() - (m_posBean.getDefRadarHeight() / 2) - m_posBean.getBtnBorderBDistance();

		m_posBean.setPosXradarArea(posX);
		m_posBean.setPosYradarArea(posY);
		return m_posBean;
	}

	/**
	 * Turns each visible POI into a screen icon, when it falls on screen, and always into a radar
	 * marker. Both tables are reused and cleared on each call.
	 */
	private void FillDisplayPOIHashTable() {
		if (m_hashPOIS4Screen != null) {
			m_hashPOIS4Screen.clear();
			m_hashRadarMarkers.clear();
		} else {
			m_hashPOIS4Screen = new Hashtable<String, DisplayPOIBean>();
			m_hashRadarMarkers = new Hashtable<String, DisplayRadarMarkerBean>();
		}

		Enumeration<String> en = m_hashVisiblePOIS.keys();
		DisplayPOIBean disPOI;
		Bitmap bit;
		Bitmap bitLabel;
		Bitmap transp;
		Canvas c;
		POIBean curPOI;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		Paint paintText = new Paint();
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(15);
		paintText.setAntiAlias(true);
		paintText.setTypeface(Typeface.MONOSPACE);
		paintText.setStyle(Paint.Style.FILL);
		
		Matrix matrixLbl = new Matrix();		
		matrixLbl.reset();
		// Labels are rotated by −60° about the screen centre. createBitmap with this matrix sizes
		// the result to the rotated bounds, so the pivot does not shift the label.
		matrixLbl.postRotate(-60, (m_display.getCurrentWidth() / 2), (m_display.getCurrentHeight() / 2));
		
		while (en.hasMoreElements()) {
			curPOI = m_hashVisiblePOIS.get(en.nextElement());

			disPOI = m_mathUtils.getDisplayCoords4POI(curPOI, m_sensors);
			// Coordinates of −1 mean the POI is off screen, so no icon is built. A radar marker is
			// still made below, using disPOI's angle.
			if (disPOI.getXCoord() != -1 && disPOI.getYCoord() != -1) {
				bit = BitmapFactory.decodeResource(this.getResources(), curPOI.getPOIdrawableId());
				disPOI.setIcon(bit);
				
				// decodeResource gives an immutable bitmap, and a Canvas needs a mutable copy to
				// draw the text.
				bitLabel = BitmapFactory.decodeResource(this.getResources(), R.drawable.poi_overlay_bg).copy(Bitmap.Config.ARGB_8888, true);
				c = new Canvas(bitLabel);
				
				String title = curPOI.getTitle();
				if (title.length() > LibProjectConstants.POI_AR_LABEL_MAX_CHARS)
					title = title.substring(0, LibProjectConstants.POI_AR_LABEL_MAX_CHARS); 
				// The text starts 3 px in. The baseline sits a third of the text size below the
				// middle: with size 15 and a 30 px label, it is at 15 + 5 = 20.
				c.drawText(title, 3, bitLabel.getHeight() / 2 + paintText.getTextSize() / 3, paintText);
				
				bitLabel = Bitmap.createBitmap(bitLabel, 0, 0, bitLabel.getWidth(), bitLabel.getHeight(), matrixLbl, true);
				// The composite is half the icon wider than the label and as tall as both. The
				// label goes at the top, shifted half an icon right, and the icon goes under it at
				// the left.
				transp = Bitmap.createBitmap(bit.getWidth() / 2 + bitLabel.getWidth(), bit.getHeight() + bitLabel.getHeight(), Bitmap.Config.ARGB_8888);
				c = new Canvas(transp);		
				c.drawBitmap(bitLabel, bit.getWidth()/2, 0, paint);
				c.drawBitmap(bit, 0, bitLabel.getHeight(), paint);
				disPOI.setIcon(transp);
				
				// Each POI overwrites these sizes, so WriteSensorValues offsets every icon by the
				// size of the last one built.
				m_mathUtils.setPOIBitmapWidth(transp.getWidth());
				m_mathUtils.setPOIBitmapHeight(transp.getHeight());
				
				disPOI.setIdPoint(curPOI.getIdPoint());
				disPOI.setDistanceFromObserver(curPOI.getDistanceFromObserver());
				disPOI.setBearingForPOILocation(curPOI.getBearingForPOILocation());
				disPOI.setTitle(curPOI.getTitle());
				disPOI.setIdLiftType(curPOI.getIdLiftType());

				m_hashPOIS4Screen.put("" + curPOI.getIdPoint(), disPOI);
			}

			// Every visible POI gets a radar marker, including those not on screen.
			DisplayRadarMarkerBean markerBean = new DisplayRadarMarkerBean();
			markerBean.setAngle(disPOI.getAngle());
			markerBean.setAzimuth(curPOI.getAzimuth());
			markerBean.setIdPoint(curPOI.getIdPoint());
			markerBean.setTitle(curPOI.getTitle());
			markerBean.setIcon(BitmapFactory.decodeResource(this.getResources(), curPOI.getRadarMarkerdrawableId()));
			markerBean.setDistanceFromObserver(curPOI.getDistanceFromObserver());
			m_hashRadarMarkers.put("" + curPOI.getIdPoint(), markerBean);
		}
	}

	private void WriteSensorValues() {
		if ((m_Draw != null) && (!m_onPause)) {
			m_timeToStoreGrid++;
			Hashtable<String, BitBean> hashBitPOIs;
			Hashtable<String, BitBean> hashBitMarkers;
			DisplayPOIBean disPOI;
			DisplayRadarMarkerBean disMarker;
			BitBean bitB;
			BitBean bitMarker;
			Enumeration<String> en;
			Enumeration<String> en1;

			// With 23 loops the 24th tick sets the flag and restarts the count. With 10 loops it
			// is the 11th.
			if (m_timeToStoreGrid > SensorsUtils.loopsUntilRefreshGrid) {
				m_timeToStoreGrid = 0;
				m_Draw.setTimeToStoreGrid(true);
			}
			// An OutOfMemoryError only logs. The tick then goes on with whatever the tables hold
			// at that point.
			if (m_sensors.getLocation() != null) {
				try {
					FillDisplayPOIHashTable();
				} catch (OutOfMemoryError e) {
					WriteDebugLog("trapped out of memory error");
				}
			}
			hashBitPOIs = new Hashtable<String, BitBean>();
			hashBitMarkers = new Hashtable<String, BitBean>();
			bitB = new BitBean();
			if (m_sensors.getLocation() != null) {
				// manage POIs
				en = m_hashPOIS4Screen.keys();
				while (en.hasMoreElements()) {
					disPOI = m_hashPOIS4Screen.get(en.nextElement());

					bitB = new BitBean();
					bitB.setBitmap(disPOI.getIcon());

					// The prefixes match the ones the touch listener in RefreshLayout strips off
					// to find the POI.
					if  (disPOI.getIdLiftType() == POITypes.POI_TYPE_ID_SKI_AREA) {						
						bitB.setBitName("SKIAREA" + disPOI.getIdPoint());
					} else 
						if (disPOI.getIdLiftType() == POITypes.POI_TYPE_ACTIVITY) {						 
						bitB.setBitName("ACTIVITY" + disPOI.getIdPoint());
					} else 						
						bitB.setBitName("POI" + disPOI.getIdPoint());
						
					// Icons are shifted right by 1.5 times, and up by once, the size of the last
					// composite built.
					bitB.setPosX(disPOI.getXCoord() + (int)(m_mathUtils.getPOIBitmapWidth()*1.5));
					bitB.setPosY(disPOI.getYCoord() - m_mathUtils.getPOIBitmapHeight());

					hashBitPOIs.put(bitB.getBitName(), bitB);
				}
				m_Draw.setSortedVisiblePOIList(m_hashPOIDistanceOrderedList);

				m_Draw.setLayoutBitmapHashtable(hashBitPOIs);
				// draw the radar

				en1 = m_hashRadarMarkers.keys();
				while (en1.hasMoreElements()) {

					disMarker = m_hashRadarMarkers.get(en1.nextElement());

					// positione from the center of radar
					int distancePx = (int) (m_radarRadiusPx * disMarker.getDistanceFromObserver() / (m_sensors.getRadiusMt()));

					Bitmap bitDot = disMarker.getIcon();
					bitMarker = new BitBean();
					bitMarker.setBitmap(bitDot);
					bitMarker.setPOIId("" + disMarker.getIdPoint());
					bitMarker.setBitName("RadarMarker" + disMarker.getIdPoint());
					int calcX = m_radarCenterX;
					int calcY = m_radarCenterY;
					double offsetY = 0.0;
					double offsetX = 0.0;

					// The distance is scaled by radius: 1400 m out of 2800 m on a 100 px radar
					// gives 50 px. sin of the angle moves x and cos moves y, so an angle of 0 puts
					// the marker 50 px below the centre in screen coordinates.
					offsetY = distancePx * Math.cos(disMarker.getRadarAngle());
					offsetX = distancePx * Math.sin(disMarker.getRadarAngle());
					calcX = (int) (calcX + offsetX);
					calcY = (int) (calcY + offsetY);
					bitMarker.setPosX(calcX);
					bitMarker.setPosY(calcY);
					bitMarker.setRotation(0);

					hashBitMarkers.put(bitMarker.getBitName(), bitMarker);
				}
				m_Draw.setRadarMarkersBitmapHashtable(hashBitMarkers);
			}
			// The sensors are handed over and the overlay redrawn even without a location, so the
			// view still turns with the device.
			m_Draw.setCurrentSensors(m_sensors);
			m_Draw.invalidate();
			Globals.setSensors(m_sensors);
		}
	}

	/**
	 * Called from the GPS callback and once at start for a fixed location. It moves the observer
	 * and then filters the POIs again.
	 */
	private void SetPOIDistanceFromObserver(BeanLocation _location) {
		m_mathUtils.setObserverLocation(_location);
		UpdateVisiblePOIList();
	}

	/**
	 * Rebuilds the visible set and ordered list from m_hashAllPOIS. It does nothing until POIs are
	 * loaded.
	 */
	private void UpdateVisiblePOIList() {
		// fill accepted record in visible list
		if (m_hashAllPOIS != null) {
			POIBean poi;
			int maxMtDistanceWOSkiareas;
			// Beyond 7000 m on fast devices, or 3000 m otherwise, a lift in type "1" is replaced
			// by its ski area.
			if (Globals.getMaxMHZ() > 1100) 
				maxMtDistanceWOSkiareas = 7000;
			else
				maxMtDistanceWOSkiareas = 3000;
			
			Hashtable<String, String> hashValleys = new Hashtable<String, String>();		
			m_hashVisiblePOIS.clear();
			m_hashPOIDistanceOrderedList.clear();
			int cnt = 0;
			POIBean valPoi;
			Enumeration<String> enPOI;
			
			float highestDistance = 0f;
			enPOI = m_hashAllPOIS.keys();
			while (enPOI.hasMoreElements()) {
				String curIdPoi = enPOI.nextElement();
				poi = m_hashAllPOIS.get(curIdPoi);
				if (poi.isActivityPOI())
					MyLog.d(poi.getTitle());
				// Ski-area entries are never checked directly. They can only appear as the
				// substitute for a distant lift.
				if (poi.getIdLiftType() != POITypes.POI_TYPE_ID_SKI_AREA) {
					float distanceMt = (float) m_mathUtils.getDistanceMt(poi.getLocation());
					if (distanceMt <= m_sensors.getRadiusMt()) {
						if (highestDistance < distanceMt)
							highestDistance = distanceMt;
						double bearing = m_mathUtils.getBearingForPOILocation(poi.getLocation());										
						// Each ski area is added once, with the distance, bearing and location of
						// the first distant lift found for it in the table's order.
						if (distanceMt > maxMtDistanceWOSkiareas && LibProjectConstants.getWantedIdPOIType().equals("1")) { 
							// too distant, show only skiareas
							if (!hashValleys.containsKey(poi.getSkiArea())) {
								hashValleys.put(poi.getSkiArea(),"");
								valPoi = m_hashAllPOIS.get(poi.getSkiArea());
								valPoi.setDistanceFromObserver(distanceMt);
								valPoi.setBearingForPOILocation(bearing);
								valPoi.setLocation(poi.getLocation());
								m_hashVisiblePOIS.put(poi.getSkiArea(), valPoi);
								m_hashPOIDistanceOrderedList.put(cnt+"", distanceMt	+ "|" + poi.getSkiArea());
								cnt++;
							}
						} else {
							poi.setDistanceFromObserver(distanceMt);
							poi.setBearingForPOILocation(bearing);
							m_hashVisiblePOIS.put(curIdPoi, poi);
							m_hashPOIDistanceOrderedList.put(cnt+"", distanceMt	+ "|" + curIdPoi);
							cnt++;
						}
					}
				}
			}
			// The height is divided as an int before widening, so 482 gives 120.
			double partOfScreen = m_display.getCurrentHeight() / 4;
			Enumeration<String> en = m_hashVisiblePOIS.keys();
			while (en.hasMoreElements()) {
				String curIdPoi = en.nextElement();
				poi = m_hashVisiblePOIS.get(curIdPoi);
				// The nearest POIs get the highest percentage. For example, with a farthest
				// distance of 2000 m, a POI at 500 m gets 75%, and with 120 px per quarter screen
				// its corrector is 90 px.
				poi.setPercDistance(100 - (poi.getDistanceFromObserver() / highestDistance) * 100);
				poi.setDistanceCorrector(poi.getPercDistance() * partOfScreen / 100); 
				m_hashVisiblePOIS.put(curIdPoi, poi);
			}

			String key1, key2;
			float dist1, dist2;
			// A bubble sort over the "distance|id" strings that swaps when the earlier distance is
			// smaller. It leaves the farthest at key "0": 500|a then 1200|b becomes 1200|b then
			// 500|a.
			for (int i = 0; i < m_hashPOIDistanceOrderedList.size() - 1; i++) {
				for (int j = 0; j < m_hashPOIDistanceOrderedList.size() - 1; j++) {
					key1 = m_hashPOIDistanceOrderedList.get(j + "");
					key2 = m_hashPOIDistanceOrderedList.get((j + 1) + "");
					dist1 = Float.parseFloat(key1.substring(0, key1.indexOf("|")));
					dist2 = Float.parseFloat(key2.substring(0, key2.indexOf("|")));

					if (dist1 < dist2) {
						m_hashPOIDistanceOrderedList.put((j + 1) + "", key1);
						m_hashPOIDistanceOrderedList.put(j + "", key2);
					}
				}
			}			
		}
	}

	private Runnable downloadPOIs = new Runnable() {
		@Override
		public void run() {
			// periodically download the POIs again
			DownloadPOIS(true, false);

			// The interval is read again on each run, so changed settings apply from the next
			// post.
			mHandlerUpdatePOIs.postDelayed(downloadPOIs, Globals.getMillisRefreshPOIs());
		}
	};
	boolean m_issuedMissingLocalizationDialog = false;

	private Runnable checkAvailabilityOfLocalizationSensors = new Runnable() {
		@Override
		public void run() {
			boolean isWorking = mGPSUtils
					.isLocalizationWorking(isOnline());
			boolean isEnabled = mGPSUtils.isLocalizationEnabled(isOnline());
			// The dialog opens at most once per instance, and never while closing. The check
			// itself repeats every 4 s.
			if (!isEnabled && (!m_issuedMissingLocalizationDialog) && (!Globals.isOnCloseDialog())) {
				m_issuedMissingLocalizationDialog = true;
				ShowTwoButtonsDialog(
						getString(R.string.dialog_localizzazione_non_disponibile),
						getString(R.string.buttons_ok),
						getString(R.string.buttons_cancel),
						DIALOG_OPEN_GPS_SETTINGS);
			}
			// The icon is hidden while localization works and is enabled, and shown otherwise, as
			// a warning.
			ChangeGPSIconVisibility(isWorking && isEnabled);
			mHandlerCheckAvailabilityOfLocalizationSensors.postDelayed(checkAvailabilityOfLocalizationSensors, 4000);
		}
	};

	int stampaUnpo = 100;

	/**
	 * Makes ForceClose show its dialog only once per instance, though onResume may call it again.
	 */
	private boolean m_forceClosing = false;

	private void ForceClose() {
		if (!m_forceClosing) {
			m_forceClosing = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("form", "AR");
			map.put("orientation", m_descOrientation);
			FlurryAgent.onEvent("ERROR_Force_Close", map);
	
			ShowOneButtonDialog(getString(R.string.dialog_errore_chiudi_app), getString(R.string.buttons_ok), DIALOG_CODE_ERROR_OCCURED);
		}
	}

	private Runnable GetSensorValues = new Runnable() {
		@Override
		public void run() {
			// draw the values on the screen layout
			if (!m_onPause) {
				WriteSensorValues();
			}
			// Reposts even while paused, skipping only the drawing, so redraws resume without a
			// restart.
			mHandlerOrientation.postDelayed(GetSensorValues, SensorsUtils.retrieveSensorsValuesIntervalMillis);
		}
	};
	int m_currentButtonRotation = 0;

	/**
	 * Buttons are matched by view id. The radius button and its text label both toggle the seek
	 * bar.
	 */
	public void ButtonClickHandler(View view) {
		if (view.getId() == R.id.btnInfo)
			ShowInfo();
		else if (view.getId() == R.id.btnMappa)
			ShowPOIsOnMap();
		else if (view.getId() == R.id.btnOpt)
			ShowOptions();
		else if ((view.getId() == R.id.btnRadius) || (view.getId() == R.id.txtRadius)) {
			ShowRadiusSeekBar();
		}
		else if (view.getId() == R.id.btnGps) {
				launchGPSOptions();
		}
		else if (view.getId() == R.id.btnSearch) {
			SearchActivity();
		}
		else if (view.getId() == R.id.btnFastAct) {
			SwitchView();
		}
	}

	private void SearchActivity() {
		Intent intent = new Intent(getApplicationContext(), RicercaAttivita.class);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	private void SwitchView() {
		if (LAST_DISPLAYED_POI_TYPE.equals("")) {
			LAST_DISPLAYED_POI_TYPE = m_currentDisplayedPOIType;
			// The first press remembers the current type and shows type "3434". The next press
			// restores it and clears the field.
			ChangeVisualizedPOI("3434");
		} else {
			ChangeVisualizedPOI(LAST_DISPLAYED_POI_TYPE);
			LAST_DISPLAYED_POI_TYPE = "";
		}

		setSwitchViewButton();
	}

	@SuppressLint("NewApi")
	private void setSwitchViewButton() {
		int drawable = R.drawable.buttons_activated;
		if (LAST_DISPLAYED_POI_TYPE.equals(""))
			drawable = R.drawable.buttons;
		
		// From Jelly Bean on, setBackground is used; older versions need setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)				
			fV(R.id.btnFastAct).setBackground(getResources().getDrawable(drawable));
		else
			fV(R.id.btnFastAct).setBackgroundDrawable(getResources().getDrawable(drawable));
	}	
	private void ChangeGPSIconVisibility(boolean _hide) {
		ImageButton imgGps = (ImageButton) fV(R.id.btnGps);
		// True hides the icon. INVISIBLE keeps its layout space, so the other buttons don't move.
		imgGps.setVisibility(_hide ? View.INVISIBLE : View.VISIBLE);
	}

	private void SetImageForRadiusButton(double _radius) {
		m_lu.TextView_SetText(fV(R.id.txtRadius), "" + _radius + "Km");
	}

	private void launchGPSOptions() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orientation", m_descOrientation);
		FlurryAgent.onEvent("EVENT_Position_Options", map);
		
		Intent intent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

	/**
	 * Shows a progress dialog and runs the first load on a new DBClass. The result returns through
	 * the callback to EsitoInitialPOIRefresh.
	 */
	private void InitialPOIRefresh() {
		ShowSimpleProgressDialog(getString(R.string.progress_loading_pois));

		FirstLoadPOITask task = new FirstLoadPOITask(new DBClass(getApplicationContext()),
				getApplicationContext());
		task.setTaskEnded(new POIRefreshTaskEnded() {
			@Override
			public void onTaskEnded(POIRefreshResultBean bean) {
				EsitoInitialPOIRefresh(bean.isResultOK());

			}
		});

		task.execute(new Integer[] { 0 });
	}

	private void EsitoInitialPOIRefresh(boolean res) {
		CloseSimpleProgressDialog();

		if (res) {
			// Turns on the delta update at startup for later launches, reloads, and offers an
			// immediate update unless the screen is closing.
			m_db.FastExecuteUpdate("update configuration set updateStartUp = 1 ");
			LoadPOIFromDB(m_currentDisplayedPOIType);
			UpdateVisiblePOIList();
			
			if (!Globals.isOnCloseDialog()) {
				ShowTwoButtonsDialog(getString(R.string.dialog_poi_iniziali_completati_vuoi_aggiornare),
						getString(R.string.buttons_update),
						getString(R.string.buttons_cancel),
				DIALOG_CODE_UPDATE_POIS);
			}
		} else {
			MessageToast(getString(R.string.poi_errore_inserimento));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Low accuracy reaches the SensorAccuracyChangedInterface set in onCreate, which shows the
		// shake toast.
		sensorsUtils.TestSensorAccuracy(sensor, accuracy);

	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		if (!m_onPause) {
			m_sensors = sensorsUtils.SetSensorValues2(evt, m_sensors);
		}
	}

	@Override
	public void onReceiveNewPushNotificationMessage(String message) {
		MyLog.d("onReceiveNewPushNotificationMessage: "+message);
		// Push messages from the ABEngine listener registered in CaligooStart are shown as a long
		// toast.
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}
}
