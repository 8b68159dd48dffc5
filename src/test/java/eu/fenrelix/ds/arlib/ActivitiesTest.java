/*
 * Drives the library's activity features end to end under Robolectric, using AppTestBase's launch,
 * database and looper helpers. Each test first reaches MainAR through startSummerToAR. That method
 * writes the summer setting, can point the configuration at this class's own local POI and
 * activity servers, clicks through the two opening dialogs and waits for the first load's
 * "update?" question. Tests then check the database with firstValue, screens reached with follow
 * or built from intents, and the labels stored by the AR overlay. Category icon files, named by
 * category id and language under StorageUtils.IMG_FOLDER, are deleted before a load and checked
 * after it.
 */
package eu.fenrelix.ds.arlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import eu.fenrelix.arlib.baseclasses.DrawOnTop;
import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.beans.BitBean;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.customcomponents.MultiSpinner;
import eu.fenrelix.ds.arlib.utils.StorageUtils;
import it.cap.java.CapTimer;
import localservers.ActivityServer;
import localservers.PoiServer;

/**
 * The activities of the library's summer setting (StaticParams.IsWinterVersion = '0'): the
 * shipped data, the daily download, the search, the lists, the activity card and the AR view's
 * activity buttons.
 */
public class ActivitiesTest extends AppTestBase {

	/**
	 * LANGS and CATEGORIES together name the 12 icon files (4 categories × 3 languages) that
	 * deleteCategoryIcons removes and assertCategoryIcons expects, e.g. "203749_it.jpg".
	 */
	private static final String[] LANGS = { "it", "en", "de" };
	private static final String[] CATEGORIES = { "203749", "203750", "203751", "203753" };

	/**
	 * Set only by tests that need servers whose requests they can count; otherwise left null,
	 * which startSummerToAR and stopServers check for.
	 */
	private PoiServer poiServer;
	private ActivityServer activityServer;

	/**
	 * The null checks skip any server that the test never created.
	 */
	@After
	public void stopServers() {
		if (poiServer != null)
			poiServer.stop();
		if (activityServer != null)
			activityServer.stop();
	}

	/** Launches the app in its summer setting, as a summer launcher configures it, to the AR view. */
	private ActivityController<MainAR> startSummerToAR() throws Exception {
		// The updates run between launch and the dialog clicks, so the summer setting and any
		// addresses are in place before the app moves on to MainAR.
		launch();
		sql("update StaticParams set IsWinterVersion = '0'");
		// When this class's server exists, its address overrides the one that launch wrote, so the
		// test can read request counts from a server it holds.
		if (poiServer != null)
			sql("update Configuration set urlWS = ?", poiServer.poiUrl());
		if (activityServer != null)
			sql("update Configuration set urlActivityPOI = ?", activityServer.activityUrl());
		// The first positive click goes to the EULA; the changelog then becomes the latest dialog
		// and takes the second click.
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // EULA: accept
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // changelog: close
		// 1.5 s of looper time lets Startup start MainAR, whose intent getNextStartedActivity then
		// returns.
		idleFor(1500);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainAR.class.getName(), next.getComponent().getClassName());
		// The controller is returned rather than the activity so that deltaDownload can pause and
		// resume this same MainAR instance.
		ActivityController<MainAR> ar = Robolectric.buildActivity(MainAR.class, next).setup();
		// The first load from the shipped data ends with this question, so once it shows, the
		// shipped data is in the database.
		waitForDialog(app.getString(R.string.dialog_poi_iniziali_completati_vuoi_aggiornare));
		return ar;
	}

	/**
	 * Matches only a showing AlertDialog whose message equals the text exactly; String.valueOf
	 * turns a null message into "null", so a dialog without a message just doesn't match.
	 */
	private static void waitForDialog(final String message) throws Exception {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		});
	}

	/**
	 * File.delete returns false for a file that isn't there, so a folder without icons passes
	 * through without error.
	 */
	private static void deleteCategoryIcons() {
		for (String cat : CATEGORIES)
			for (String lang : LANGS)
				new File(StorageUtils.IMG_FOLDER + cat + "_" + lang + ".jpg").delete();
	}

	/**
	 * The failure message names the missing pair, e.g. "203753_de".
	 */
	private static void assertCategoryIcons() {
		for (String cat : CATEGORIES)
			for (String lang : LANGS)
				assertTrue(cat + "_" + lang, new File(StorageUtils.IMG_FOLDER + cat + "_" + lang + ".jpg").isFile());
	}

	/**
	 * The id must belong to a TextView on that screen, or the cast fails.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A depth-first walk that adds, in layout order, every view with that id whose own visibility
	 * is VISIBLE; parents' visibility is not checked. It returns the list that was passed in.
	 */
	private static List<View> visibleWithId(View root, int id, List<View> found) {
		if (root.getId() == id && root.getVisibility() == View.VISIBLE)
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				visibleWithId(((ViewGroup) root).getChildAt(i), id, found);
		return found;
	}

	/**
	 * Each row is built from the adapter without a recycled view, so rows that are off screen are
	 * read as well.
	 */
	private static List<String> rowTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTitolo)).getText().toString());
		return titles;
	}

	@Test
	public void firstLoadImportsTheShippedActivities() throws Exception {
		// The icons are removed first, so assertCategoryIcons at the end proves that this load
		// wrote them.
		deleteCategoryIcons();
		startSummerToAR();

		// The shipped data puts 4 activities and 1 place in the same Activities table, told apart
		// by objtype.
		assertEquals("4", firstValue("select count(*) from Activities where objtype = 'activity'"));
		assertEquals("1", firstValue("select count(*) from Activities where objtype = 'place'"));
		assertEquals("Ciampinoi bike park", firstValue("select title_en from Activities where activity_id = 6002"));
		assertEquals("4", firstValue("select count(*) from Categories"));
		assertEquals("2", firstValue("select count(*) from Valleys"));
		assertEquals("5", firstValue("select count(*) from Contacts"));
		// lift ids of the feed become the points' ids, and their bike transport is kept
		assertEquals("1001,1003", firstValue("select group_concat(lift_id) from (select lift_id from ActivityLift where activity_id = 6002 order by lift_id)"));
		assertEquals("yes", firstValue("select biketransport from Point where id_point = 1101"));
		assertEquals("medium,fast", firstValue("select group_concat(heartbeat_code) from (select heartbeat_code from ActivityHeartbeat where activity_id = 6004 order by heartbeat_code desc)"));
		// The first 8 characters of CapTimer's date-time are a day in the same form as the
		// '20000101' written in dailyDownloadReplacesTheActivities.
		assertEquals(new CapTimer().getDateTime().substring(0, 8), firstValue("select lastPOIActivityUpdate from Configuration"));
		assertCategoryIcons();
	}

	/** Asks MainAR for a delta download as the options screen does, and waits for its end. */
	private static void deltaDownload(ActivityController<MainAR> ar) throws Exception {
		// The flag is set before pause().resume(), so it is already in place when MainAR comes
		// back to the foreground; waitUntil then polls until the download flag drops.
		Globals.setDownloadPOIRequest(1);
		ar.pause().resume();
		waitUntil(() -> !Globals.isDownloadInProgress());
	}

	@Test
	public void dailyDownloadReplacesTheActivities() throws Exception {
		// Servers held by the test itself, so that activityServer.getDataRequests can be read
		// below.
		poiServer = PoiServer.ofProject();
		poiServer.start();
		activityServer = ActivityServer.ofProject();
		activityServer.start();
		ActivityController<MainAR> ar = startSummerToAR();
		String today = new CapTimer().getDateTime().substring(0, 8);

		// a day later, a failing activity answer undoes the whole update, the points' too
		sql("update Configuration set lastPOIActivityUpdate = '20000101', urlActivityPOI = ?", activityServer.url() + "/missing");
		// The latest dialog here is still the first load's "update?" question left by
		// startSummerToAR.
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // update now
		waitUntil(() -> !Globals.isDownloadInProgress());
		waitForDialog(app.getString(R.string.message_toast_update_ko) + app.getString(R.string.poi_errore_salvataggio));
		// The POI timestamp keeps its shipped value and point 1011, which the successful download
		// at 250 adds, is absent, so the points' part was rolled back too.
		assertEquals("201411150800", firstValue("select lastPOIupdate from Configuration"));
		assertEquals("0", firstValue("select count(*) from Point where id_point = 1011"));
		assertEquals("20000101", firstValue("select lastPOIActivityUpdate from Configuration"));

		// from the right address, the day's download replaces the activities and fetches the icons
		sql("update Configuration set urlActivityPOI = ?", activityServer.activityUrl());
		// Icons are deleted again so that assertCategoryIcons at 252 shows that this download
		// fetched them.
		deleteCategoryIcons();
		deltaDownload(ar);
		// Exactly one data request: the failed attempt went to /missing, not to this address.
		assertEquals(1, activityServer.getDataRequests());
		assertEquals("Sella bike tour", firstValue("select title_en from Activities where activity_id = 6005"));
		assertEquals("1003", firstValue("select lift_id from ActivityLift where activity_id = 6005"));
		assertEquals("1", firstValue("select count(*) from Point where id_point = 1011"));
		assertEquals(today, firstValue("select lastPOIActivityUpdate from Configuration"));
		assertCategoryIcons();

		// the same day, a delta download leaves the activities alone
		deltaDownload(ar);
		assertEquals(1, activityServer.getDataRequests());
	}

	/** Opens the spinner's dialog and returns the texts of its rows. */
	private static List<String> openSpinner(MultiSpinner spinner) {
		// idle lets the dialog lay out its rows; only rows that are laid out children of the list
		// are read.
		spinner.performClick();
		idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.choiceText)).getText().toString());
		return rows;
	}

	/** Ticks the rows of the open spinner dialog with these texts by tapping them, then presses OK. */
	private static void tick(String... items) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listView);
		for (String item : items)
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView row = (TextView) list.getChildAt(i).findViewById(R.id.choiceText);
				if (row.getText().toString().equals(item))
					row.performClick();
			}
		dialog.findViewById(R.id.btnOK).performClick();
		idle();
	}

	/**
	 * Shows the "choose" label until rows are ticked, then the ticked rows joined with ", ", as
	 * asserted at 309.
	 */
	private static TextView spinnerText(MultiSpinner spinner) {
		return (TextView) spinner.getSelectedView().findViewById(R.id.spinnerText);
	}

	@Test
	public void searchListsTheMatchingActivities() throws Exception {
		MainAR ar = startSummerToAR().get();
		ar.findViewById(R.id.btnSearch).performClick();
		RicercaAttivita search = follow(RicercaAttivita.class);

		MultiSpinner hb = (MultiSpinner) search.findViewById(R.id.spinnerHeartbeats);
		MultiSpinner valleys = (MultiSpinner) search.findViewById(R.id.spinnerValleys);
		MultiSpinner cats = (MultiSpinner) search.findViewById(R.id.spinnerCategories);
		MultiSpinner targets = (MultiSpinner) search.findViewById(R.id.spinnerTargets);
		assertEquals(app.getString(R.string.label_scegli), spinnerText(hb).getText().toString());
		assertEquals(app.getResources().getColor(R.color.black), spinnerText(hb).getCurrentTextColor());

		assertEquals("[Bike, Family, Hikes, Trails]", openSpinner(cats).toString());
		// An empty tick closes the dialog without a choice, leaving that filter open.
		tick();
		assertEquals("[for youngster, for families, for sports enthusiasts, for mountain lovers]", openSpinner(targets).toString());
		tick();
		assertEquals("[Val Gardena, Alta Badia]", openSpinner(valleys).toString());
		tick("Val Gardena");
		assertEquals("[slow heartbeat, medium heartbeat, fast heartbeat]", openSpinner(hb).toString());
		tick("medium heartbeat", "fast heartbeat");
		assertEquals("medium heartbeat, fast heartbeat", spinnerText(hb).getText().toString());

		search.findViewById(R.id.btnSearch).performClick();
		ElencoAttivita list = follow(ElencoAttivita.class);
		assertEquals(app.getString(R.string.label_risultati_ricerca), text(list, R.id.txtTitoloCat));
		ListView rows = (ListView) list.findViewById(R.id.listaAct);
		// Val Gardena with a medium or fast heartbeat gives these two; tapping the first row opens
		// activity 6002.
		assertEquals("[Ciampinoi bike park, Sassolungo circuit]", rowTitles(rows).toString());
		assertEquals(View.GONE, list.findViewById(R.id.txtRisultatiNonTrovati).getVisibility());
		shadowOf(rows).performItemClick(0);
		assertEquals("6002", shadowOf(app).getNextStartedActivity().getStringExtra("activity_id"));

		// no activity of Val Gardena with a medium or fast heartbeat is for families
		openSpinner(targets);
		tick("for families");
		search.findViewById(R.id.btnSearch).performClick();
		list = follow(ElencoAttivita.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.txtRisultatiNonTrovati).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.listaAct).getVisibility());
	}

	/** SchedaPOI of a lift, with the extras that the AR view gives it. */
	private static SchedaPOI liftCard(String id, String title) {
		// The image address is empty, so the card has no detail image to fetch.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchedaPOI.class);
		intent.putExtra("id_impianto", id);
		intent.putExtra("impianto", title);
		intent.putExtra("dati", "-");
		intent.putExtra("status", "open");
		intent.putExtra("imgurl", "");
		intent.putExtra("skiarea", "Val Gardena");
		return Robolectric.buildActivity(SchedaPOI.class, intent).setup().get();
	}

	/** True when the image shows the category icon saved from the data, not a built-in drawable. */
	private static boolean showsSavedIcon(View image) {
		// getCreatedFromResId gives -1 for a drawable not made from a resource id, such as one
		// decoded from a saved file.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() == -1;
	}

	@Test
	public void categoryIconsOfALiftListItsActivities() throws Exception {
		startSummerToAR();
		// Lift 1002 has no activities, so its categories label is hidden.
		SchedaPOI noActivities = liftCard("1002", "Sochers");
		assertEquals(View.GONE, noActivities.findViewById(R.id.labelCategorie).getVisibility());

		SchedaPOI lift = liftCard("1001", "Ciampinoi");
		List<View> icons = visibleWithId(lift.findViewById(R.id.linearCategorieHolder), R.id.iconaCat, new ArrayList<View>());
		List<String> tags = new ArrayList<String>();
		for (View icon : icons) {
			tags.add((String) icon.getTag());
			assertTrue(showsSavedIcon(icon));
		}
		// Tags are category ids in layout order; the second, 203753, is clicked below and opens
		// the Bike list.
		assertEquals("[203749, 203753]", tags.toString());

		icons.get(1).performClick();
		ElencoAttivita list = follow(ElencoAttivita.class);
		assertEquals("Bike", text(list, R.id.txtTitoloCat));
		assertTrue(showsSavedIcon(list.findViewById(R.id.iconaCat)));
		ListView rows = (ListView) list.findViewById(R.id.listaAct);
		assertEquals("[Ciampinoi bike park]", rowTitles(rows).toString());
		shadowOf(rows).performItemClick(0);
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(SchedaAttivita.class.getName(), card.getComponent().getClassName());
		assertEquals("6002", card.getStringExtra("activity_id"));
	}

	@Test
	public void activityCardShowsItsDataLiftsAndPin() throws Exception {
		startSummerToAR();
		Intent intent = new Intent(app, SchedaAttivita.class);
		intent.putExtra("activity_id", "6002");
		SchedaAttivita card = Robolectric.buildActivity(SchedaAttivita.class, intent).setup().get();
		// 600 ms of looper time for the card's loading to finish before its views are read.
		idleFor(600);

		assertEquals("Ciampinoi bike park", text(card, R.id.txtTitolo));
		assertTrue(showsSavedIcon(card.findViewById(R.id.iconaCat)));
		assertEquals("Downhill trails from Ciampinoi", text(card, R.id.txtDesc));
		assertEquals("Helmet required", text(card, R.id.txtNote));
		assertEquals("Difficulty: hard", text(card, R.id.txtDifficolta));
		assertEquals("fast heartbeat", text(card, R.id.txtBattito));
		assertEquals("Suitable for: for sports enthusiasts, for youngster", text(card, R.id.txtTarget));
		TextView contacts = (TextView) card.findViewById(R.id.txtContatti);
		assertEquals("Contacts\n\nhttp://www.ciampinoi.example\nbike@ciampinoi.activities.example\nT. 0471 795397\nStr. Ciampinoi 12\n39048 Selva  (BZ) \n",
				contacts.getText().toString());
		List<String> links = new ArrayList<String>();
		// getUrls gives the linked spans; the mail address comes back with a mailto: prefix.
		for (URLSpan span : contacts.getUrls())
			links.add(span.getURL());
		assertTrue(links.toString(), links.contains("http://www.ciampinoi.example"));
		assertTrue(links.toString(), links.contains("mailto:bike@ciampinoi.activities.example"));

		List<View> lifts = visibleWithId(card.findViewById(R.id.linearImpiantiHolder), R.id.buttonPoi, new ArrayList<View>());
		assertEquals(2, lifts.size());
		assertEquals("Ciampinoi", ((Button) lifts.get(0)).getText().toString());
		assertEquals("Dantercepies", ((Button) lifts.get(1)).getText().toString());
		lifts.get(1).performClick();
		Intent poi = shadowOf(app).getNextStartedActivity();
		assertEquals(SchedaPOI.class.getName(), poi.getComponent().getClassName());
		assertEquals("1003", poi.getStringExtra("id_impianto"));
		assertEquals("Dantercepies", poi.getStringExtra("impianto"));
		assertEquals("open", poi.getStringExtra("status"));

		// the map, centred on the activity, with its pin there
		ViewGroup holder = (ViewGroup) card.findViewById(R.id.mapHolder);
		MapView map = (MapView) holder.getChildAt(0);
		assertEquals(1, map.getOverlays().size());
		// The pin's bottom sits on the map's vertical centre and its centre x lies within 1 pixel
		// of the horizontal centre, so the marker points at the centre, whose coordinates are
		// checked next.
		Rect pin = map.getMarkerBounds(0, 0);
		assertEquals(map.getWidth() / 2, pin.centerX(), 1);
		assertEquals(map.getHeight() / 2, pin.bottom);
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		// E6 coordinates divided by 1E6 give degrees, compared within 1E-4 degrees.
		assertEquals(46.5570, centre.getLatitudeE6() / 1E6, 1E-4);
		assertEquals(11.7735, centre.getLongitudeE6() / 1E6, 1E-4);

		// a category without id or icon stops the load before the map; turning the phone lays the
		// screen out and loads it again, as far as before
		sql("update ActivityCategory set category_id = '' where activity_id = 6002");
		ActivityController<SchedaAttivita> stopped = Robolectric.buildActivity(SchedaAttivita.class, intent).setup();
		// Adding the land qualifier and calling configurationChange recreates the screen as a
		// rotation does.
		RuntimeEnvironment.setQualifiers("+land");
		stopped.configurationChange();
		// An empty title shows that the recreated screen stops its load at the same point.
		assertEquals("", text(stopped.get(), R.id.txtTitolo));
	}

	/** The AR view's label of that name, as its overlay last stored it. */
	private static BitBean label(MainAR ar, String name) {
		// The whole window is drawn first so that the overlay lays out its labels and stores them
		// in its grid before it is read; null means no DrawOnTop child or no label of that name.
		View decor = ar.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		ViewGroup content = (ViewGroup) ar.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof DrawOnTop)
				return ((DrawOnTop) content.getChildAt(i)).getHashPOIGrid().get(name);
		return null;
	}

	@Test
	public void arViewSwitchesToActivitiesAndOpensThem() throws Exception {
		MainAR ar = startSummerToAR().get();
		// Declining the update means no download runs during the rest of the test.
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE); // no update now
		ImageButton fast = (ImageButton) ar.findViewById(R.id.btnFastAct);
		assertEquals(View.VISIBLE, ar.findViewById(R.id.btnSearch).getVisibility());
		// getCreatedFromResId tells which drawable backs the button: buttons before the click,
		// buttons_activated after it.
		assertEquals(R.drawable.buttons, shadowOf(fast.getBackground()).getCreatedFromResId());

		fast.performClick();
		// The wanted POI type changes from "1", the value AppTestBase sets at install, to "3434".
		assertEquals("3434", LibProjectConstants.getWantedIdPOIType());
		assertEquals(R.drawable.buttons_activated, shadowOf(fast.getBackground()).getCreatedFromResId());

		// standing 650 m west of the bike park, looking east
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(46.5570);
		here.setLongitude(11.7650);
		here.setAltitude(1500);
		here.setAccuracy(10);
		// The fix is stamped with the current time, so it is a fresh fix.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// 3 s of looper time for the new position to reach the overlay and its labels to be
		// placed.
		idleFor(3000);
		BitBean bike = label(ar, "ACTIVITY6002");
		assertNotNull(bike);
		// While activities are shown, the label of lift 1003 is absent.
		assertNull(label(ar, "POI1003"));
		// A down and an up at the same point, 5 px inside the label's stored position, make a tap
		// on that label.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bike.getPosX() + 5, bike.getPosY() + 5, 0);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bike.getPosX() + 5, bike.getPosY() + 5, 0);
		ar.getWindow().getDecorView().dispatchTouchEvent(down);
		ar.getWindow().getDecorView().dispatchTouchEvent(up);
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(SchedaAttivita.class.getName(), card.getComponent().getClassName());
		assertEquals("6002", card.getStringExtra("activity_id"));

		// and back to the lifts
		fast.performClick();
		// The second click switches back: the type returns to "1" and the button to its normal
		// drawable.
		assertEquals("1", LibProjectConstants.getWantedIdPOIType());
		assertEquals(R.drawable.buttons, shadowOf(fast.getBackground()).getCreatedFromResId());
		idleFor(1500);
		// After 1.5 s the labels swap back, the lift's present and the activity's gone.
		assertNotNull(label(ar, "POI1003"));
		assertNull(label(ar, "ACTIVITY6002"));
	}
}
