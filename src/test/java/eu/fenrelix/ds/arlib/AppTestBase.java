package eu.fenrelix.ds.arlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.ds.ar.Main;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;

/**
 * Runs the app as a phone would: the manifest's permissions granted as an install does, Main
 * launched, and each activity that the app starts followed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;

	@Before
	public void installApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		// the process-wide state that a new process starts with
		Globals.setDownloadInProgress(false);
		Globals.setDownloadPOIRequest(0);
		Globals.setSqlLoadPOIRequest(false);
		Globals.setForceClose(false);
		Globals.setOnCloseDialog(false);
		Globals.setSensors(null);
		LibProjectConstants.setWantedIdPOIType("1");
		MainAR.LAST_DISPLAYED_POI_TYPE = "";
	}

	/** Launches Main as the launcher does and follows it to Startup. */
	protected Startup launch() {
		Robolectric.buildActivity(Main.class).setup();
		return follow(Startup.class);
	}

	/** Launches the app, accepts the EULA, closes the changelog and follows it to MainAR. */
	protected MainAR startToAR() {
		launch();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // EULA: accept
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // changelog: close
		idleFor(1500);
		return follow(MainAR.class);
	}

	/** The next activity that the app started, which must be cls, created and resumed. */
	protected <T extends Activity> T follow(Class<T> cls) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	protected void clickLatestDialog(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(button).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
			idle();
		}
	}

	/** Runs SQL on the app's database, as its settings are kept there. */
	protected void sql(String sql, Object... args) {
		DBClass db = new DBClass(app);
		db.OpenDb();
		db.getDatabase().execSQL(sql, args);
		db.CloseDb();
	}

	/** The first column of the first row of a query on the app's database. */
	protected String firstValue(String query) {
		DBClass db = new DBClass(app);
		db.OpenDb();
		android.database.Cursor c = db.getDatabase().rawQuery(query, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.CloseDb();
		return v;
	}
}
