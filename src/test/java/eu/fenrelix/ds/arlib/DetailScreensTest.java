package eu.fenrelix.ds.arlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.ds.arlib.poi.POILoader;
import localservers.PoiServer;

/**
 * The detail, ski-area, info, credits and exit screens, reached from the AR view as the app
 * reaches them (a label tap calls MainAR.ApriSchedaImpianto / ApriSchedaSkiArea).
 */
public class DetailScreensTest extends AppTestBase {

	private PoiServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/** MainAR once its first load from the assets has ended and asks whether to update. */
	private MainAR loadedAR() throws Exception {
		MainAR ar = startToAR();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ar;
	}

	/** The point or ski area of the lift type as MainAR loads them for its labels. */
	private static POIBean poi(MainAR ar, String key) {
		return new POILoader(ar.m_display, ar.m_db).loadPOIs("1").get(key);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** No active network, as isOnline() sees it. */
	private void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pointDetail() throws Exception {
		server = PoiServer.ofProject();
		server.start();
		MainAR ar = loadedAR();
		// the first load's "update?" dialog: Update, against the local server
		sql("update Configuration set urlWS = ?", server.poiUrl());
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> !Globals.isDownloadInProgress());

		POIBean lift = poi(ar, "1004");
		assertTrue(lift.getImgDetail().startsWith(server.url() + "/img/"));
		ar.ApriSchedaImpianto(lift);
		final SchedaPOI s = follow(SchedaPOI.class);
		assertEquals("Piz Sella", text(s, R.id.txtImpianto));
		assertEquals("Six-seat chairlift, open again", text(s, R.id.txtDati));
		assertEquals(View.VISIBLE, visibility(s, R.id.linearLayoutOpen));
		assertEquals(View.GONE, visibility(s, R.id.linearLayoutClose));
		// the detail image, downloaded from the server
		waitUntil(() -> s.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		BitmapDrawable img = (BitmapDrawable) ((ImageView) s.findViewById(R.id.imgDetail)).getDrawable();
		assertEquals(ImageIO.read(new File("stubs/localservers/images/1004.jpg")).getWidth(), img.getBitmap().getWidth());
		assertEquals(View.VISIBLE, visibility(s, R.id.linearImgDetail));

		s.findViewById(R.id.btnSkiArea).performClick();
		assertEquals("Val Gardena", follow(SchedaSkiArea.class).getIntent().getStringExtra("skiarea"));
		s.findViewById(R.id.btnInfo).performClick();
		follow(SchedaInfo.class);
		s.findViewById(R.id.btnBack).performClick();
		assertTrue(s.isFinishing());

		// an image that the server does not have: its place is hidden
		sql("update Point set imgdetail = ? where id_point = 1011", server.url() + "/img/none.jpg");
		ar.ApriSchedaImpianto(poi(ar, "1011"));
		final SchedaPOI missing = follow(SchedaPOI.class);
		waitUntil(() -> missing.findViewById(R.id.linearImgDetail).getVisibility() == View.GONE);

		// offline: no download, the image's place stays empty and hidden
		goOffline();
		ar.ApriSchedaImpianto(lift);
		SchedaPOI off = follow(SchedaPOI.class);
		idle();
		assertEquals(View.GONE, visibility(off, R.id.linearImgDetail));
		assertNull(((ImageView) off.findViewById(R.id.imgDetail)).getDrawable());
	}

	@Test
	public void skiAreaList() throws Exception {
		MainAR ar = loadedAR();
		ar.ApriSchedaSkiArea(poi(ar, "Alta Badia"));
		SchedaSkiArea area = follow(SchedaSkiArea.class);
		assertEquals("Ski area\nAlta Badia", text(area, R.id.txtSkiArea));

		ListView list = (ListView) area.findViewById(R.id.listaImpianti);
		ListAdapter rows = list.getAdapter();
		assertEquals(firstValue("select count(*) from Point where skiarea = 'Alta Badia'"), "" + rows.getCount());
		int closedLift = -1, hut = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			String title = ((TextView) row.findViewById(R.id.txtImpianto)).getText().toString();
			int icon = shadowOf(((ImageView) row.findViewById(R.id.imgImpianto)).getDrawable()).getCreatedFromResId();
			if (title.equals("Boe")) { // open gondola
				assertEquals(R.drawable.ovetto_g_2x, icon);
			} else if (title.equals("Pralongia")) { // closed chairlift
				assertEquals(R.drawable.seggiovia_r_2x, icon);
				closedLift = i;
			} else if (title.startsWith("Rifugio")) {
				hut = i;
			}
		}

		// the asset's image addresses are not served here: the details below open offline
		goOffline();
		// a closed lift: its detail, opened from the list, goes back to it
		list.performItemClick(rows.getView(closedLift, null, list), closedLift, closedLift);
		Intent sent = nextStarted();
		assertEquals("1", sent.getStringExtra("daskiarea"));
		SchedaPOI lift = Robolectric.buildActivity(SchedaPOI.class, sent).setup().get();
		assertEquals(View.GONE, visibility(lift, R.id.linearLayoutOpen));
		assertEquals(View.VISIBLE, visibility(lift, R.id.linearLayoutClose));
		lift.findViewById(R.id.btnSkiArea).performClick();
		assertTrue(lift.isFinishing());
		assertNull(nextStarted());

		// a point without open/closed status: no header and no ski-area button
		list.performItemClick(rows.getView(hut, null, list), hut, hut);
		SchedaPOI point = follow(SchedaPOI.class);
		assertEquals(View.GONE, visibility(point, R.id.linearLayoutOpen));
		assertEquals(View.GONE, visibility(point, R.id.linearLayoutClose));
		assertEquals(View.GONE, visibility(point, R.id.btnSkiArea));
	}

	@Test
	public void infoLinks() throws Exception {
		MainAR ar = loadedAR();
		ar.findViewById(R.id.btnInfo).performClick();
		SchedaInfo info = follow(SchedaInfo.class);
		int[] buttons = { R.id.imageButtonMobile, R.id.imageButtonPerfCheck, R.id.imageButtonCondizioni, R.id.imageButtonHP };
		int[] urls = { R.string.UrlMobile, R.string.UrlPerfCheck, R.string.UrlCondizioni, R.string.UrlHomePage };
		for (int i = 0; i < buttons.length; i++) {
			info.findViewById(buttons[i]).performClick();
			Intent browser = nextStarted();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(info.getString(urls[i]), browser.getDataString());
		}
		info.findViewById(R.id.imageButtonCredits).performClick();
		follow(SchedaCredits.class);

		// offline: the connection toast instead of the browser
		goOffline();
		info.findViewById(R.id.imageButtonHP).performClick();
		assertNull(nextStarted());
		assertEquals(info.getString(R.string.message_toast_richiesta_connessione), ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.btnBack).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void credits() throws Exception {
		MainAR ar = loadedAR();
		ar.findViewById(R.id.btnInfo).performClick();
		follow(SchedaInfo.class).findViewById(R.id.imageButtonCredits).performClick();
		SchedaCredits credits = follow(SchedaCredits.class);
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals("Version " + version, text(credits, R.id.txtVersion));
		// lastPOIupdate of the points loaded from the assets: 201411150800
		assertEquals("Data updated on 15 November 2014 8:00", text(credits, R.id.txtLastUpdate));
		// the screen reports itself to analytics under its own name
		String created = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.startsWith("event EVENT_Activity_Created"))
				created = item.msg;
		assertTrue(created, created.contains("name=SchedaCredits"));
		credits.findViewById(R.id.btnBack).performClick();
		assertTrue(credits.isFinishing());
	}

	@Test
	public void exitDialog() throws Exception {
		// a caller as MainAR would be: request code MainAR.ACTIVITY_RESULT_CONFERMA_USCITA (20)
		Activity caller = launch();
		// OK, Cancel, and the Back key pressed and released
		for (int button : new int[] { R.id.dialogBtnOK, R.id.dialogBtnAnnulla, KeyEvent.KEYCODE_BACK }) {
			caller.startActivityForResult(new Intent(caller, DialogUscita.class), 20);
			Intent sent = shadowOf(caller).getNextStartedActivityForResult().intent;
			DialogUscita dialog = Robolectric.buildActivity(DialogUscita.class, sent).setup().get();
			if (button == KeyEvent.KEYCODE_BACK) {
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, button));
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, button));
			} else {
				dialog.findViewById(button).performClick();
			}
			assertTrue(dialog.isFinishing());
			if (button == R.id.dialogBtnOK) {
				assertEquals(DialogUscita.CONFERMATA_USCITA_DA_PROGRAMMA, shadowOf(dialog).getResultCode());
				assertEquals(sent, shadowOf(dialog).getResultIntent());
			} else {
				assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
			}
		}
	}
}
