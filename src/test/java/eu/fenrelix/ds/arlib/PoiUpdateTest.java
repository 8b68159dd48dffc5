/*
 * Runs the app end to end against a local PoiServer, which each test starts in startServer and
 * stops in stopServer. firstStart passes the EULA and the changelog, opens MainAR and waits for
 * the dialog that ends the first load from assets. At that point the database holds 31 points at
 * version BASE. From there the tests trigger updates in several ways: the dialog, a restart, the
 * live-update timer, and the options screen's delta and full refresh. They then check the Point
 * table, the Configuration row, MainAR's m_hashAllPOIS (read by reflection in arPois) and the
 * toasts or dialogs shown. The field ar always holds the controller of the current MainAR, which
 * options() and restart() rely on.
 */
package eu.fenrelix.ds.arlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.beans.POIBean;
import localservers.PoiServer;

/** POI updates from the POI server, through MainAR, the options screen and the credits screen. */
public class PoiUpdateTest extends AppTestBase {

	static final String BASE = "201411150800"; // <Version> of assets/all_pois.xml
	/**
	 * Asking from BASE returns 1004, 1011 and 3006. Asking from FIRST_CHANGE returns only 3006,
	 * and asking from NEWEST returns none, as PoiDownloaderTest checks against the same server.
	 */
	static final String FIRST_CHANGE = "201412011200"; // 1004 changed, 1011 added
	static final String NEWEST = "201412151630"; // 3006 added

	private PoiServer server;
	/**
	 * Set by startAR on every start. After restart() it refers to the new MainAR, and the old one
	 * is destroyed.
	 */
	private ActivityController<MainAR> ar;

	@Before
	public void startServer() throws Exception {
		server = PoiServer.ofProject();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void deltaUpdateFromFirstLoadDialogAndOptionsScreen() throws Exception {
		MainAR a = firstStart();
		assertEquals("closed", arPoi("1004").getStatus());
		assertNull(arPoi("1011"));

		// Confirming the dialog runs a delta from BASE. The toast counts three points, but the
		// table grows only from 31 to 33, because 1004 already existed and is only changed.
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // Update
		waitForToast(updateOk(3));
		assertEquals("33", count("1 = 1"));
		assertEquals(NEWEST, config("lastPOIupdate"));
		assertEquals("open", arPoi("1004").getStatus());
		assertNotNull(arPoi("1011"));

		// the options screen's delta asks for what changed after the version the app holds
		sql("update Configuration set lastPOIupdate = ?", FIRST_CHANGE);
		sql("delete from Point where id_point = 3006");
		SchedaOpzioniPOI o = options(a);
		o.findViewById(R.id.txtRefreshDelta).performClick();
		// The refresh click closes the options screen. The test resumes MainAR, as a user
		// returning to it would, before waiting for the result.
		assertTrue(o.isFinishing());
		ar.resume();
		waitForToast(updateOk(1));
		assertEquals("33", count("1 = 1"));
		assertEquals(NEWEST, config("lastPOIupdate"));
	}

	@Test
	public void deltaUpdateAtStartupAndByLiveUpdateTimer() throws Exception {
		firstStart();
		// Declining the update leaves updateStartUp at "1", so the next start runs a delta by
		// itself.
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE); // no update now
		assertEquals("1", config("updateStartUp"));
		// A frequency of 1 means the timer fires after the one minute that is idled below.
		sql("update Configuration set liveUpdateEnabled = 1, liveUpdateFrequency = 1");

		restart();
		waitForToast(updateOk(3));
		assertEquals("33", count("1 = 1"));
		assertEquals(NEWEST, config("lastPOIupdate"));
		assertEquals("open", arPoi("1004").getStatus());

		// a minute later the timer asks again, silently
		sql("update Configuration set lastPOIupdate = ?", FIRST_CHANGE);
		sql("delete from Point where id_point = 3006");
		// The shown map is kept so that assertNotSame can prove the timer's update replaced it.
		Object shown = arPois();
		// The toasts are cleared so that the null check after the timer's run proves that run
		// showed no toast.
		ShadowToast.reset();
		idleFor(60000);
		waitUntil(() -> "33".equals(count("1 = 1")) && !Globals.isDownloadInProgress());
		// Pending main-thread work runs before the map is compared, since the download flag can
		// clear before MainAR swaps its map.
		idle();
		assertEquals(NEWEST, config("lastPOIupdate"));
		assertNotSame(shown, arPois());
		assertNull(ShadowToast.getLatestToast());

		// switched off on the options screen, the timer stops at once: no request minutes later
		sql("update Configuration set lastPOIupdate = ?", FIRST_CHANGE);
		SchedaOpzioniPOI o = options(ar.get());
		// The toggle was on, so this click switches live update off. The Back button saves the
		// setting.
		toggle(o, R.id.toggleEnabledLiveUpdate).performClick();
		o.findViewById(R.id.btnBack).performClick();
		ar.resume();
		// Three minutes would fire a one-minute timer three times. The version staying at
		// FIRST_CHANGE shows that no request was made.
		idleFor(3 * 60000);
		waitUntil(() -> !Globals.isDownloadInProgress());
		assertEquals(FIRST_CHANGE, config("lastPOIupdate"));
	}

	@Test
	public void fullUpdateFromOptionsAndAtStartupClearsOneTimeFlagOnSuccessOnly() throws Exception {
		MainAR a = firstStart();
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		// The startup delta is turned off so that later restarts run only the full updates set by
		// the flags.
		sql("update Configuration set updateStartUp = 0");
		// Point 9999 is not on the server. A full update removes it and reports 33, the whole
		// answer, not the number of changes.
		addStalePoint();
		options(a).findViewById(R.id.txtRefreshFull).performClick();
		ar.resume();
		waitForToast(updateOk(33));
		assertEquals("33", count("1 = 1"));
		assertEquals("0", count("id_point = 9999"));

		// the next start's full update fails while the server is down: data and flag stay
		addStalePoint();
		sql("update Configuration set fullPOIUpdateOnNextStartup = 1");
		server.stop();
		restart();
		waitForDialog(app.getString(R.string.message_toast_update_ko));
		// The count of 34 is 33 plus the stale point, so the failed full update deleted nothing.
		assertEquals("34", count("1 = 1"));
		assertEquals("1", config("fullPOIUpdateOnNextStartup"));

		server.start();
		// urlWS is set again from server.poiUrl() after the server restarts, before the next
		// start.
		sql("update Configuration set urlWS = ?", server.poiUrl());
		restart();
		waitForToast(updateOk(33));
		assertEquals("0", count("id_point = 9999"));
		assertEquals("0", config("fullPOIUpdateOnNextStartup"));

		addStalePoint();
		// Unlike the next-startup flag, this flag is kept after a successful full update, as the
		// last assertion checks.
		sql("update Configuration set fullPOIUpdateOnEachStartup = 1");
		restart();
		waitForToast(updateOk(33));
		assertEquals("0", count("id_point = 9999"));
		assertEquals("1", config("fullPOIUpdateOnEachStartup"));
	}

	@Test
	public void failedDownloadKeepsDataAndOfflineRefreshAsksForConnection() throws Exception {
		MainAR a = firstStart();
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		// The configured address now answers with a failure. The data, the version and 1004's old
		// status must all stay as the first load left them.
		sql("update Configuration set urlWS = ?", server.url() + "/missing");
		options(a).findViewById(R.id.txtRefreshDelta).performClick();
		ar.resume();
		waitForDialog(app.getString(R.string.message_toast_update_ko));
		assertEquals("31", count("1 = 1"));
		assertEquals(BASE, config("lastPOIupdate"));
		assertEquals("closed", arPoi("1004").getStatus());

		// With no active network, the full refresh stops on the screen. It shows the connection
		// toast, keeps the options screen open and requests no download.
		shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		SchedaOpzioniPOI o = options(a);
		o.findViewById(R.id.txtRefreshFull).performClick();
		assertEquals(app.getString(R.string.message_toast_richiesta_connessione), ShadowToast.getTextOfLatestToast());
		assertFalse(o.isFinishing());
		assertEquals(0, Globals.getDownloadPOIRequested());
	}

	@Test
	public void optionsScreenShowsAndSavesSettingsAndTheChosenType() throws Exception {
		MainAR a = firstStart();
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		SchedaOpzioniPOI o = options(a);

		// PointTypeDescription also holds types without points (Ski School, Ski Rent ...)
		Spinner types = (Spinner) o.findViewById(R.id.spinnerPOIVis);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < types.getAdapter().getCount(); i++)
			names.add(((Hashtable<?, ?>) types.getAdapter().getItem(i)).get("description").toString());
		// The six types appear in this order, and the first one is selected.
		assertEquals("[Lifts, Mountains, Mountain huts, Hotel, Bank/ATM, Restaurant]", names.toString());
		assertEquals(0, types.getSelectedItemPosition());
		assertTrue(toggle(o, R.id.toggleUpdateOnStartup).isChecked());
		assertFalse(toggle(o, R.id.toggleEnabledLiveUpdate).isChecked());
		assertFalse(toggle(o, R.id.toggleOnNextStartup).isChecked());
		assertFalse(toggle(o, R.id.toggleOnEachStartup).isChecked());
		Spinner freq = (Spinner) o.findViewById(R.id.spinnerFrequency);
		// The default frequency is 30 minutes.
		assertEquals("30 " + app.getString(R.string.label_minuti), freq.getSelectedItem());

		types.setSelection(2); // Mountain huts
		toggle(o, R.id.toggleUpdateOnStartup).performClick();
		toggle(o, R.id.toggleEnabledLiveUpdate).performClick();
		toggle(o, R.id.toggleOnEachStartup).performClick();
		// Choosing 10 minutes stores "10" and sets the refresh interval to 10 * 60 * 1000 = 600000
		// ms.
		freq.setSelection(3); // 10 minutes
		o.findViewById(R.id.btnBack).performClick();
		assertTrue(o.isFinishing());
		assertEquals("0", config("updateStartUp"));
		assertEquals("1", config("liveUpdateEnabled"));
		assertEquals("10", config("liveUpdateFrequency"));
		// The next-startup toggle was not clicked, so it stays "0".
		assertEquals("0", config("fullPOIUpdateOnNextStartup"));
		assertEquals("1", config("fullPOIUpdateOnEachStartup"));
		assertEquals(10 * 60 * 1000, Globals.getMillisRefreshPOIs());

		ar.resume();
		// After resume MainAR holds 3001 but not 1001. Every point it keeps has either a lift type
		// of -1 or a point type of 3.
		assertNotNull(arPoi("3001"));
		assertNull(arPoi("1001"));
		for (POIBean p : arPoiValues())
			assertTrue(p.getIdLiftType() == -1 || p.getIdPointType() == 3);

		// the map shows it too, and takes a new choice made from it on return
		a.findViewById(R.id.btnMappa).performClick();
		// The AR view is paused, as it would be when the map starts.
		ar.pause();
		ActivityController<MappaPOI> mc = next(MappaPOI.class);
		MappaPOI map = mc.get();
		// Opening the options screen from the map and choosing Hotel takes effect when the map
		// resumes: the map then shows 2 overlays and holds 7001.
		assertEquals(5, map.m_mapView.getOverlays().size()); // one marker per hut
		assertTrue(map.m_hashAllPOIS.containsKey("3001"));
		map.findViewById(R.id.btnConf).performClick();
		mc.pause();
		o = follow(SchedaOpzioniPOI.class);
		((Spinner) o.findViewById(R.id.spinnerPOIVis)).setSelection(3); // Hotel
		o.findViewById(R.id.btnBack).performClick();
		mc.resume();
		assertEquals(2, map.m_mapView.getOverlays().size());
		assertTrue(map.m_hashAllPOIS.containsKey("7001"));

		// with no point in the database, no type to choose, but the settings are saved
		sql("delete from Point");
		map.findViewById(R.id.btnConf).performClick();
		mc.pause();
		o = follow(SchedaOpzioniPOI.class);
		toggle(o, R.id.toggleUpdateOnStartup).performClick();
		o.findViewById(R.id.btnBack).performClick();
		assertEquals("1", config("updateStartUp"));
	}

	@Test
	public void creditsShowVersionAndTheDateOfTheLastPoiUpdate() throws Exception {
		MainAR a = firstStart();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // Update
		waitForToast(updateOk(3));
		a.findViewById(R.id.btnInfo).performClick();
		SchedaInfo info = follow(SchedaInfo.class);
		info.findViewById(R.id.imageButtonCredits).performClick();
		SchedaCredits credits = follow(SchedaCredits.class);
		assertEquals("Version 1.0", text(credits, R.id.txtVersion));
		// NEWEST, 201412151630, read as year, month, day, hour and minute, gives 15 December 2014
		// 16:30.
		assertEquals("Data updated on 15 December 2014 16:30", text(credits, R.id.txtLastUpdate)); // NEWEST
	}

	@Test
	public void fullUpdateAnswerWithTypesButNoPointsFailsAndKeepsThePoints() throws Exception {
		MainAR a = firstStart();
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		// A second server whose full answer has a version and one type but no points, and whose
		// changes file is empty.
		File dir = Files.createTempDirectory("pois").toFile();
		File asset = write(new File(dir, "types.xml"), "<POIData><Version>201501010000</Version><Type><Id_Type>1</Id_Type>"
				+ "<DescType>Lifts</DescType><Ordinamento>1</Ordinamento></Type></POIData>");
		PoiServer typesOnly = new PoiServer(asset, write(new File(dir, "changes.xml"), "<Changes/>"), dir);
		typesOnly.start();
		try {
			sql("update Configuration set urlWS = ?", typesOnly.poiUrl());
			options(a).findViewById(R.id.txtRefreshFull).performClick();
			ar.resume();
			waitForDialog(app.getString(R.string.message_toast_update_ko));
			// The failed full update leaves the 31 points from the first load and the BASE
			// version.
			assertEquals("31", count("1 = 1"));
			assertEquals(BASE, config("lastPOIupdate"));
		} finally {
			typesOnly.stop();
		}
	}

	// ---- helpers

	/** First start: EULA and changelog accepted, MainAR's first load from the assets ends with its dialog. */
	private MainAR firstStart() throws Exception {
		launch();
		// urlWS is set before MainAR starts, so the first load's follow-up requests reach the
		// local server.
		sql("update Configuration set urlWS = ?", server.poiUrl());
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // EULA
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // changelog
		// Startup opens MainAR only after a delay; StartupTest finds nothing started before idling
		// 1500 ms.
		idleFor(1500);
		MainAR a = startAR();
		waitForDialog(app.getString(R.string.dialog_poi_iniziali_completati_vuoi_aggiornare));
		return a;
	}

	/** The user leaves the AR view with Back, which ends it, and starts the app again. */
	private MainAR restart() {
		// The key event goes to the activity first. The controller then ends the activity's
		// lifecycle.
		ar.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ar.pause().stop().destroy();
		// The toasts are cleared so that waitForToast does not match the previous run's toast,
		// which can carry the same text.
		ShadowToast.reset();
		launch();
		idleFor(1500);
		return startAR();
	}

	private MainAR startAR() {
		ar = next(MainAR.class);
		return ar.get();
	}

	/** The next activity that the app started, created and resumed, with its controller. */
	private <T extends Activity> ActivityController<T> next(Class<T> cls) {
		// The intent is consumed here, so a second call sees the next activity started, not this
		// one.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup() runs create, start and resume, so the views are ready for findViewById.
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Opens the options screen from the AR view's button; the AR view pauses. */
	private SchedaOpzioniPOI options(MainAR a) {
		a.findViewById(R.id.btnOpt).performClick();
		ar.pause();
		return follow(SchedaOpzioniPOI.class);
	}

	private void addStalePoint() {
		// Id 9999 with point type 8 is not in any server answer. Only a full update removes it.
		sql("insert into Point (id_point, latitude, longitude, altitude, title, id_pointtype) values (9999, '46.5', '11.7', '1000', 'stale', 8)");
	}

	private static File write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private String updateOk(int n) {
		// The string resource holds a |n| placeholder. For example, n = 3 replaces it with "3".
		return app.getString(R.string.message_toast_update_ok).replace("|n|", "" + n);
	}

	private void waitForToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void waitForDialog(String start) throws Exception {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The check matches on the message's start only, so a message that adds text after
			// that start still matches.
			return d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(start);
		});
	}

	private String count(String where) {
		// The where text is appended to the query unquoted. "1 = 1" counts every point.
		return firstValue("select count(*) from Point where " + where);
	}

	private String config(String column) {
		return firstValue("select " + column + " from Configuration");
	}

	private Object arPois() throws Exception {
		// m_hashAllPOIS is private in MainAR, so it is read by reflection.
		Field f = MainAR.class.getDeclaredField("m_hashAllPOIS");
		f.setAccessible(true);
		return f.get(ar.get());
	}

	@SuppressWarnings("unchecked")
	private POIBean arPoi(String id) throws Exception {
		return ((Hashtable<String, POIBean>) arPois()).get(id);
	}

	@SuppressWarnings("unchecked")
	private Collection<POIBean> arPoiValues() throws Exception {
		return ((Hashtable<String, POIBean>) arPois()).values();
	}

	private static ToggleButton toggle(SchedaOpzioniPOI o, int id) {
		return (ToggleButton) o.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
