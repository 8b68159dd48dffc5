/*
 * Robolectric tests for the map screen. openMap boots the app to the AR view, declines the update
 * offer and presses the map button, then builds MappaPOI from the intent that press started;
 * mapCtl keeps the map's controller so the tests can drive its lifecycle by hand. GPS fixes go
 * through the shadow LocationManager, followed by 2 s of idle time so the map's position refresh
 * runs. Markers are read from the MapView's overlays, taking item 0 of each, and the position
 * marker, titled "TUSEIQUI", is expected as the last overlay. The options screen gets its own
 * controller, optCtl, which options() creates and backFrom() stops and destroys.
 */
package eu.fenrelix.ds.arlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.ds.arlib.db.DBClass;
import eu.fenrelix.ds.arlib.utils.map.CustomOverlayItem;
import eu.fenrelix.ds.arlib.utils.map.MappaPOIOverlay;
import localservers.PoiServer;

/**
 * The map screen, opened from the AR view's map button.
 */
public class MappaPOITest extends AppTestBase {

	/**
	 * Held so tests can pause, stop, restart and resume the map themselves, as options(),
	 * backFrom() and the view-button test do.
	 */
	private ActivityController<MappaPOI> mapCtl;
	private MappaPOI map;

	/** Starts the app to the AR view, lets the first load end, and presses its map button. */
	private void openMap() throws Exception {
		MainAR ar = startToAR();
		// the first load from the assets ends with a dialog that offers an update
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		idleFor(100); // a redraw tick of the AR view, which hands its sensors to Globals
		ar.findViewById(R.id.btnMappa).performClick();
		// The map is built from the very intent the button started, so it receives the extras
		// MainAR put there; started() also asserts that the intent targets MappaPOI.
		mapCtl = Robolectric.buildActivity(MappaPOI.class, started(MappaPOI.class)).setup();
		map = mapCtl.get();
	}

	private Intent started(Class<?> cls) {
		// getNextStartedActivity takes the intent off the queue, so successive calls check started
		// screens in order; with none queued, next is null and getComponent() throws.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A fix from the GPS, and the 2 s of the map's position refresh. */
	private void fix(double lat, double lon, double alt) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idleFor(2000);
	}

	private MapView mapView() {
		// The MapView is expected as the first child of the mapHolder layout.
		return (MapView) ((ViewGroup) map.findViewById(R.id.mapHolder)).getChildAt(0);
	}

	private OverlayItem item(int overlay) {
		// Only item 0 is read, so each overlay is taken to hold a single marker.
		return ((ItemizedOverlay<?>) mapView().getOverlays().get(overlay)).getItem(0);
	}

	/** Index of the overlay whose marker has this title, or -1. */
	private int overlayOf(String title) {
		List<Overlay> overlays = mapView().getOverlays();
		for (int i = 0; i < overlays.size(); i++)
			if (item(i).getTitle().equals(title))
				return i;
		return -1;
	}

	private void tap(int overlay) {
		// DOWN and UP at the centre of the marker's bounds, 50 ms apart, make a tap; idle() then
		// lets the tap handler show its dialog.
		Rect r = mapView().getMarkerBounds(overlay, 0);
		long t = SystemClock.uptimeMillis();
		mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
		mapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
		idle();
	}

	/** Where the position marker's point is, relative to the centre of the map view. */
	private String positionFromCentre() {
		int last = mapView().getOverlays().size() - 1;
		assertEquals("TUSEIQUI", item(last).getTitle());
		Rect r = mapView().getMarkerBounds(last, 0);
		// x is taken from the marker's horizontal centre but y from its bottom edge, so "0,0"
		// means that point lies exactly at the centre of the map view.
		return (r.centerX() - mapView().getWidth() / 2) + "," + (r.bottom - mapView().getHeight() / 2);
	}

	/** Titles of the points of a type in the app's database, sorted, with the position marker's if asked. */
	private List<String> pointsOfType(int type, boolean withPosition) {
		// Reads the Point table through its own DBClass, so the expected titles come from the
		// database rather than from what the map loaded.
		DBClass db = new DBClass(app);
		db.OpenDb();
		Cursor c = db.getDatabase().rawQuery("select title from Point where id_pointtype = ?", new String[] { "" + type });
		List<String> titles = new ArrayList<String>();
		while (c.moveToNext())
			titles.add(c.getString(0));
		c.close();
		db.CloseDb();
		// After a fix, the position marker is one more overlay, so its title is added for the
		// comparison with markerTitles().
		if (withPosition)
			titles.add("TUSEIQUI");
		// Both lists are sorted, so the comparison ignores overlay order but still counts
		// duplicates.
		Collections.sort(titles);
		return titles;
	}

	private List<String> markerTitles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < mapView().getOverlays().size(); i++)
			titles.add(item(i).getTitle());
		Collections.sort(titles);
		return titles;
	}

	private AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private int iconOf(ImageButton button) {
		// The shadow records the resource the button's drawable was created from, which identifies
		// the icon shown.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private ActivityController<SchedaOpzioniPOI> optCtl;

	/** Presses the options button: the map goes to the background. */
	private SchedaOpzioniPOI options() {
		map.findViewById(R.id.btnConf).performClick();
		// As the framework would: the map pauses before the options screen is set up, and stops
		// after.
		mapCtl.pause();
		optCtl = Robolectric.buildActivity(SchedaOpzioniPOI.class, started(SchedaOpzioniPOI.class)).setup();
		mapCtl.stop();
		return optCtl.get();
	}

	/** The options screen, which has finished, gives way to the map again. */
	private void backFrom(SchedaOpzioniPOI opt) {
		assertTrue(opt.isFinishing());
		optCtl.pause();
		// On the way back the map is restarted and resumed before the finished options screen is
		// stopped and destroyed.
		mapCtl.restart().resume();
		optCtl.stop().destroy();
	}

	private void pressBack() {
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void showsThePOIsOfTheTypeAndThePositionCentredOnTheFirstFix() throws Exception {
		openMap();
		// every lift as a marker, no ski area, no position yet
		assertEquals(pointsOfType(1, false), markerTitles());

		// The first fix centres the map on the position.
		fix(46.5520, 11.7640, 1500);
		assertEquals(pointsOfType(1, true), markerTitles());
		assertEquals("0,0", positionFromCentre());

		// a later fix moves the marker but not the map
		fix(46.5560, 11.7700, 1600);
		assertFalse("0,0".equals(positionFromCentre()));
		// The target button centres the map on the current position again.
		map.findViewById(R.id.btnMirino).performClick();
		assertEquals("0,0", positionFromCentre());
	}

	@Test
	public void tappingAMarkerShowsItsDialog() throws Exception {
		openMap();
		fix(46.5520, 11.7640, 1500);

		tap(overlayOf("Ciampinoi"));
		AlertDialog dialog = latestDialog();
		assertEquals("Lift: Ciampinoi", shadowOf(dialog).getTitle().toString());
		assertEquals("Lat 46.554, Lon 11.761", shadowOf(dialog).getMessage().toString());
		// The positive button opens the lift's card, carrying the point's fields as extras.
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		Intent card = started(SchedaPOI.class);
		assertEquals("1001", card.getStringExtra("id_impianto"));
		assertEquals("Ciampinoi", card.getStringExtra("impianto"));
		assertEquals("Gondola to the Ciampinoi slopes", card.getStringExtra("dati"));
		assertEquals("open", card.getStringExtra("status"));
		assertEquals("http://images.poi.example/1001.jpg", card.getStringExtra("imgurl"));
		assertEquals("Val Gardena", card.getStringExtra("skiarea"));

		tap(overlayOf("Ciampinoi"));
		// The neutral button only closes the dialog; no screen is started.
		clickLatestDialog(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(latestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The position marker is the last overlay; its dialog shows latitude, longitude and
		// altitude.
		tap(mapView().getOverlays().size() - 1);
		dialog = latestDialog();
		assertEquals("You are here", shadowOf(dialog).getTitle().toString());
		assertEquals("Lat 46.552, 11.764\nAlt 1500.0m", shadowOf(dialog).getMessage().toString());

		// a marker of an overlay made without a context takes no tap
		MappaPOIOverlay bare = new MappaPOIOverlay(map.getResources().getDrawable(R.drawable.current_location));
		bare.addOverlay(new CustomOverlayItem(new GeoPoint(45552000, 11764000), "TUSEIQUI", ""));
		mapView().getOverlays().add(bare);
		tap(mapView().getOverlays().size() - 1);
		// The bare overlay shows no dialog, so the latest dialog is still the position marker's.
		assertSame(dialog, latestDialog());
	}

	@Test
	public void viewButtonSwitchesSatelliteAnd2DAndTheCompassTurns() throws Exception {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		openMap();
		ImageButton view = (ImageButton) map.findViewById(R.id.btnChgView);
		assertTrue(mapView().isSatellite());
		// The icon shows the mode a press switches to: the 2D icon while in satellite, the GPS
		// icon while in 2D.
		assertEquals(R.drawable.maps2d_x1_5, iconOf(view));
		view.performClick();
		assertFalse(mapView().isSatellite());
		assertEquals(R.drawable.gps_x1_5, iconOf(view));
		view.performClick();
		assertTrue(mapView().isSatellite());
		assertEquals(R.drawable.maps2d_x1_5, iconOf(view));

		// in 2D, a return from another screen lays the map out again in satellite
		view.performClick();
		map.findViewById(R.id.btnInfo).performClick();
		started(SchedaInfo.class);
		// A full stop and restart round trip, as on the way back from the info screen.
		mapCtl.pause().stop().restart().resume();
		view = (ImageButton) map.findViewById(R.id.btnChgView);
		assertTrue(mapView().isSatellite());
		assertEquals(R.drawable.maps2d_x1_5, iconOf(view));
		view.performClick();
		assertFalse(mapView().isSatellite());
		assertEquals(R.drawable.gps_x1_5, iconOf(view));

		// the needle is drawn at 360 - (azimuth + 90)
		Sensor orientation = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] { 30.4f, 0, 0 }).build(), orientation);
		Bitmap needle = ((BitmapDrawable) ((ImageView) map.findViewById(R.id.imgBussolaLancetta)).getDrawable()).getBitmap();
		Matrix turn = shadowOf(needle).getCreatedFromMatrix();
		float[] v = new float[9];
		turn.getValues(v);
		// In a rotation matrix, atan2(MSKEW_Y, MSCALE_X) is the angle; adding 360 and taking it
		// mod 360 brings it into 0 to 360.
		assertEquals(240.0, (Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])) + 360) % 360, 0.01);
	}

	@Test
	public void infoOptionsAndBackAndWhatOptionsAskFor() throws Exception {
		PoiServer server = PoiServer.ofProject();
		server.start();
		try {
			openMap();
			fix(46.5330, 11.7500, 2000);
			// Points the app's web service at the local test server so the delta download reaches
			// it.
			sql("update Configuration set urlWS = ?", server.poiUrl());
			map.findViewById(R.id.btnInfo).performClick();
			started(SchedaInfo.class);

			// options: a delta download, which brings a new lift
			SchedaOpzioniPOI opt = options();
			opt.findViewById(R.id.txtRefreshDelta).performClick();
			backFrom(opt);
			// The download asked for on the options screen is running once the map has resumed.
			assertTrue(Globals.isDownloadInProgress());
			// Back while the download runs leaves the map open
			pressBack();
			assertFalse(map.isFinishing());
			waitUntil(() -> !Globals.isDownloadInProgress());
			// When the download ends, its dialog is closed and a toast reports the number of
			// points received.
			assertFalse(latestDialog().isShowing());
			assertEquals("Update done: 3 points received", ShadowToast.getTextOfLatestToast());
			idleFor(2000);
			// After the 2 s refresh, the new lift is in the table and the map's markers match the
			// table again.
			assertTrue(pointsOfType(1, true).contains("Ruacia"));
			assertEquals(pointsOfType(1, true), markerTitles());
			// The map's download leaves the reload request set in Globals.
			assertTrue(Globals.isSqlLoadPOIRequested());

			// options: another point type, whose markers' dialogs show the description
			opt = options();
			((Spinner) opt.findViewById(R.id.spinnerPOIVis)).setSelection(2); // Mountain huts
			opt.findViewById(R.id.btnBack).performClick();
			backFrom(opt);
			idleFor(2000);
			// The spinner choice takes effect on return: only huts and the position marker are
			// shown.
			assertEquals(pointsOfType(3, true), markerTitles());
			tap(overlayOf("Rifugio Comici"));
			AlertDialog dialog = latestDialog();
			assertEquals("Rifugio Comici", shadowOf(dialog).getTitle().toString());
			assertEquals("Hut below the Sassolungo, open all winter\n\nLat 46.534, Lon 11.752",
					shadowOf(dialog).getMessage().toString());
			clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
			// On the card, the blank line between description and coordinates becomes two <br>
			// tags.
			assertEquals("Hut below the Sassolungo, open all winter<br><br>Lat 46.534, Lon 11.752",
					started(SchedaPOI.class).getStringExtra("dati"));

			// With no download running, Back finishes the map.
			pressBack();
			assertTrue(map.isFinishing());
		} finally {
			server.stop();
		}
	}
}
