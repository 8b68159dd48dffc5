package eu.fenrelix.ds.arlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eu.fenrelix.arlib.baseclasses.DrawOnTop;
import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.beans.BitBean;
import eu.fenrelix.arlib.beans.SensorsBean;
import eu.fenrelix.arlib.beans.TextBean;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.poi.POILoader;
import eu.fenrelix.ds.arlib.utils.POIUtils;
import localservers.PoiServer;

/**
 * The AR view as a phone in landscape (the manifest's orientation) with GPS and a compass runs
 * it, from the first start on: the user stands in Selva (Val Gardena), where nine lifts lie within
 * 2.8 km and the lifts of Alta Badia 7.5 to 10.6 km to the east.
 */
@Config(qualifiers = "land")
public class MainARTest extends AppTestBase {

	private static final double LAT = 46.555, LON = 11.762;
	/** Radar drawables at display size 0: the radar is 120 px across, a marker 12 px. */
	private static final int RADAR_HALF = 60, MARKER_HALF = 6;

	private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	private MainAR ar;
	private String drawn;

	private SensorManager sensorManager() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Starts the app on a phone with a compass, declines the update offered after the first load. */
	private void open() {
		shadowOf(sensorManager()).addSensor(acc);
		shadowOf(sensorManager()).addSensor(mag);
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ar = startToAR();
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
	}

	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(1560);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/**
	 * The readings of a phone held in landscape (X axis up, camera level) facing the given heading:
	 * gravity along X, the earth's field pointing north and down.
	 */
	private void point(double heading) {
		double h = Math.toRadians(heading);
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 9.8f, 0, 0.1f }).build());
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
				.setValues(new float[] { -40f, (float) (22 * Math.sin(h)), (float) (-22 * Math.cos(h)) }).build());
	}

	/** The first shown view of that class. */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (v.getVisibility() == View.GONE)
			return null;
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Radius button, the bar dragged to that step, released. */
	private void setRadius(int step) {
		ar.findViewById(R.id.btnRadius).performClick();
		idleFor(50);
		SeekBar bar = find(ar.getWindow().getDecorView(), SeekBar.class);
		touch(bar, MotionEvent.ACTION_DOWN, barX(bar, step), bar.getHeight() / 2);
		touch(bar, MotionEvent.ACTION_UP, barX(bar, step), bar.getHeight() / 2);
		idle();
	}

	/** Where the bar's track holds that step. */
	private static float barX(SeekBar bar, int step) {
		return bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * step / (float) bar.getMax();
	}

	/** The activity paused by another screen and back in front. */
	private void pauseAndResume() {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(ar);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(ar);
		idle();
	}

	/**
	 * Lets the redraw loop run until the touch grid is due again, then draws the overlay as the
	 * screen would; returns the touch grid and keeps what was drawn.
	 */
	private Map<String, BitBean> frame() {
		idleFor(1200);
		DrawOnTop overlay = find(ar.getWindow().getDecorView(), DrawOnTop.class);
		Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
		overlay.draw(canvas);
		drawn = shadowOf(canvas).getDescription();
		return overlay.getHashPOIGrid();
	}

	/** Radar markers drawn: colour letter and offset from the radar centre. */
	private List<Object[]> markers() {
		Matcher r = Pattern.compile("drawable/radar_1_5x at \\((\\d+),(\\d+)\\)").matcher(drawn);
		assertTrue("radar drawn", r.find());
		int cx = Integer.parseInt(r.group(1)) + RADAR_HALF, cy = Integer.parseInt(r.group(2)) + RADAR_HALF;
		List<Object[]> list = new ArrayList<Object[]>();
		Matcher m = Pattern.compile("drawable/radar_marker_(\\w+) at \\((\\d+),(\\d+)\\)").matcher(drawn);
		while (m.find())
			list.add(new Object[] { m.group(1), Integer.parseInt(m.group(2)) + MARKER_HALF - cx,
					Integer.parseInt(m.group(3)) + MARKER_HALF - cy });
		return list;
	}

	/** Taps the screen on the icon at the bottom left of a label. */
	private Intent tapLabel(Map<String, BitBean> grid, String name) {
		BitBean b = grid.get(name);
		assertNotNull(name + " labelled", b);
		View screen = ar.getWindow().getDecorView();
		float x = b.getPosX() + 40, y = b.getPosY() + b.getBitmap().getHeight() - 10;
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		touch(screen, MotionEvent.ACTION_UP, x, y);
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent click(int id) {
		ar.findViewById(id).performClick();
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstStartLoadsTheShippedPoisThenOffersAnUpdate() throws Exception {
		ar = startToAR(); // a new install: the Point table is empty
		ProgressDialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				progress = (ProgressDialog) d;
		assertEquals(ar.getString(R.string.progress_loading_pois), shadowOf(progress).getMessage());
		final ProgressDialog loading = progress;
		waitUntil(() -> !loading.isShowing());
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals(ar.getString(R.string.dialog_poi_iniziali_completati_vuoi_aggiornare), shadowOf(offer).getMessage());
		assertEquals("31", firstValue("select count(*) from Point"));
		assertEquals("201411150800", firstValue("select lastPOIupdate from Configuration"));
		assertEquals("1", firstValue("select updateStartUp from Configuration"));
	}

	@Test
	public void waitDialogShownTwiceClosesAtOnce() throws Exception {
		ar = startToAR();
		ar.ShowSimpleProgressDialog();
		ar.ShowSimpleProgressDialog();
		ar.CloseSimpleProgressDialog();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void visiblePoisGetLabelsAndRadarMarkersFarLiftsCollapse() throws Exception {
		open();
		assertTrue(frame().isEmpty());
		fix(LAT, LON);
		// facing east, the compass wavering a few degrees either side
		for (int i = 0; i < 20; i++)
			point(i % 2 == 0 ? 85 : 95);
		Map<String, BitBean> grid = frame();
		assertEquals("[POI1003, POI1010]", new java.util.TreeSet<String>(grid.keySet()).toString());
		List<Object[]> markers = markers();
		assertEquals(9, markers.size()); // the nine lifts within 2.8 km
		for (Object[] m : markers)
			assertTrue(Math.hypot((Integer) m[1], (Integer) m[2]) <= RADAR_HALF);

		setRadius(16); // 10.7 km
		grid = frame();
		assertTrue(grid.containsKey("SKIAREAAlta Badia"));
		for (String name : grid.keySet())
			assertFalse(name, name.startsWith("POI11"));
		// a lift beyond 3 km shows only as its ski area, orange; Alta Badia straight ahead, 7.5 km or more
		boolean altaBadia = false;
		for (Object[] m : markers()) {
			int dx = (Integer) m[1], dy = (Integer) m[2];
			if (m[0].equals("o"))
				altaBadia |= dy < 0 && Math.abs(dx) < 8 && -dy >= RADAR_HALF * 7.0 / 10.7;
			else
				assertTrue(Math.hypot(dx, dy) <= RADAR_HALF * 3.0 / 10.7 + 1);
		}
		assertTrue(altaBadia);
	}

	@Test
	public void radiusButtonAndTextOpenTheBarMovingShowsReleasingApplies() throws Exception {
		open();
		fix(LAT, LON);
		for (int i = 0; i < 10; i++)
			point(130); // south-east: Sochers, 0.7 km away, ahead
		assertTrue(frame().containsKey("POI1002"));
		TextView text = (TextView) ar.findViewById(R.id.txtRadius);
		assertEquals("2.8Km", text.getText().toString());

		text.performClick();
		idleFor(50);
		SeekBar bar = find(ar.getWindow().getDecorView(), SeekBar.class);
		assertEquals(23, bar.getMax());
		assertEquals(10, bar.getProgress());
		touch(bar, MotionEvent.ACTION_DOWN, barX(bar, 2), bar.getHeight() / 2);
		assertEquals("0.5Km", text.getText().toString());
		assertEquals(9, markers().size()); // not applied while the finger is down
		touch(bar, MotionEvent.ACTION_UP, barX(bar, 2), bar.getHeight() / 2);
		assertNull(find(ar.getWindow().getDecorView(), SeekBar.class));
		assertFalse(frame().containsKey("POI1002"));
		assertEquals(2, markers().size()); // Ciampinoi and Costabella, within 350 m

		// the button opens it again, a second tap closes it
		ar.findViewById(R.id.btnRadius).performClick();
		idleFor(50);
		assertEquals(2, find(ar.getWindow().getDecorView(), SeekBar.class).getProgress());
		ar.findViewById(R.id.btnRadius).performClick();
		assertNull(find(ar.getWindow().getDecorView(), SeekBar.class));
		frame();
		assertEquals(2, markers().size());
	}

	@Test
	public void touchingALabelOpensItsCard() throws Exception {
		open();
		fix(LAT, LON);
		for (int i = 0; i < 10; i++)
			point(90);
		setRadius(16);
		Map<String, BitBean> grid = frame();

		Intent card = tapLabel(grid, "POI1010");
		assertEquals(SchedaPOI.class.getName(), card.getComponent().getClassName());
		assertEquals("1010", card.getStringExtra("id_impianto"));
		assertEquals("Baby Selva", card.getStringExtra("impianto"));
		assertEquals("open", card.getStringExtra("status"));
		assertEquals("Val Gardena", card.getStringExtra("skiarea"));
		assertEquals("http://images.poi.example/1010.jpg", card.getStringExtra("imgurl"));
		assertNotNull(card.getStringExtra("dati"));

		card = tapLabel(grid, "SKIAREAAlta Badia");
		assertEquals(SchedaSkiArea.class.getName(), card.getComponent().getClassName());
		assertEquals("Alta Badia", card.getStringExtra("skiarea"));

		// an activity 1 km east, as the activity import stores it, shown as the activities view
		sql("insert into Activities (activity_id, title_it, description_it, lat, lon, ele) values (?, ?, ?, ?, ?, ?)",
				990001, "Giro del Sella", "Tour", "46.555", "11.775", "1600");
		sql("insert into ActivityCategory (activity_id, category_id) values (?, ?)", 990001, 203751);
		LibProjectConstants.setWantedIdPOIType("3434");
		pauseAndResume();
		card = tapLabel(frame(), "ACTIVITY990001");
		assertEquals(SchedaAttivita.class.getName(), card.getComponent().getClassName());
		assertEquals("990001", card.getStringExtra("activity_id"));
	}

	@Test
	public void buttonsOpenTheirScreensMissingLocalizationIsToldOnceBackCloses() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		open();
		idleFor(4000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(ar.getString(R.string.dialog_localizzazione_non_disponibile), shadowOf(dialog).getMessage());
		int shown = ShadowDialog.getShownDialogs().size();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		idleFor(8000);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		assertEquals(View.VISIBLE, ar.findViewById(R.id.btnGps).getVisibility());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, click(R.id.btnGps).getAction());
		assertEquals(SchedaInfo.class.getName(), click(R.id.btnInfo).getComponent().getClassName());
		assertEquals(MappaPOI.class.getName(), click(R.id.btnMappa).getComponent().getClassName());
		assertEquals(SchedaOpzioniPOI.class.getName(), click(R.id.btnOpt).getComponent().getClassName());

		ar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ar.isFinishing());
		// the framework ends it
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(ar);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(ar);
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(ar);
	}

	@Test
	public void onResumeFollowsTheOptionsScreen() throws Exception {
		PoiServer server = PoiServer.ofProject();
		server.start();
		try {
			open();
			sql("update Configuration set urlWS = ?", server.poiUrl());
			fix(LAT, LON);
			for (int i = 0; i < 10; i++)
				point(90);
			assertTrue(frame().containsKey("POI1010"));

			// the options screen leaves another type: huts; Rifugio Comici, 2.4 km south-south-west,
			// is on the radar only
			LibProjectConstants.setWantedIdPOIType("3");
			pauseAndResume();
			assertTrue(frame().isEmpty());
			assertEquals(1, markers().size());

			// it asks for a delta download: the new Rifugio Cir, 2.1 km east-north-east; Back while
			// it runs leaves the view open
			Globals.setDownloadPOIRequest(1);
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(ar);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(ar);
			ar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(ar.isFinishing());
			idle();
			assertEquals(0, Globals.getDownloadPOIRequested());
			waitUntil(() -> !Globals.isDownloadInProgress());
			assertEquals(ar.getString(R.string.message_toast_update_ok).replace("|n|", "3"), ShadowToast.getTextOfLatestToast());
			assertTrue(frame().containsKey("POI3006"));

			// the table changed elsewhere (a download on the map screen), reload asked
			sql("delete from Point where id_point = ?", 3006);
			Globals.setSqlLoadPOIRequest(true);
			pauseAndResume();
			assertFalse(Globals.isSqlLoadPOIRequested());
			assertTrue(frame().isEmpty());
		} finally {
			server.stop();
		}
	}

	/** An empty text label, and the radar asked for before its layout is set, draw nothing and end no draw. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void emptyLabelAndRadarWithoutLayoutDrawNothing() {
		DrawOnTop overlay = new DrawOnTop(app);
		TextBean label = new TextBean();
		label.setLabelText("");
		Hashtable<String, TextBean> labels = new Hashtable<String, TextBean>();
		labels.put("0", label);
		overlay.setLayoutTextHashtable(labels);
		overlay.setCurrentSensors(new SensorsBean());
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		overlay.draw(canvas);
		assertEquals(1, canvas.getSaveCount());
	}

	/** Every icon that POIUtils and POILoader hand out decodes. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyPoiIconDecodes() throws Exception {
		String[] statuses = { "open", "closed", "-" };
		Set<Integer> ids = new HashSet<Integer>();
		for (int t = 0; t <= 30007; t = (t == 25 ? 30000 : t + 1)) {
			for (String status : statuses) {
				ids.add(POIUtils.getPOIDrawableId1x(t, status));
				ids.add(POIUtils.getPOIDrawableId2x(t, status));
			}
			ids.add(POIUtils.getSplitterPOIDrawableId(t));
		}
		ids.add(POIUtils.getSplitterPOIDrawableId(3434));
		for (int c = 203749; c <= 203757; c++) {
			ids.add(POIUtils.getActivityPOIDrawableId1x(c));
			ids.add(POIUtils.getActivityPOIDrawableId2x(c));
			ids.add(POIUtils.getActivityRadarMarkerDrawableId1x(c));
			ids.add(POIUtils.getActivityRadarMarkerDrawableId2x(c));
		}
		// POILoader's own choices: radar markers by status, ski-area and zone icons
		POILoader loader = new POILoader(null, null);
		for (Method m : POILoader.class.getDeclaredMethods())
			if (m.getReturnType() == int.class) {
				m.setAccessible(true);
				for (String status : statuses)
					ids.add((Integer) (m.getParameterTypes().length == 0 ? m.invoke(loader) : m.invoke(loader, status)));
			}
		for (int id : ids)
			assertNotNull(app.getResources().getResourceEntryName(id), BitmapFactory.decodeResource(app.getResources(), id));
	}
}
