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

import com.dradalor.airbi.ABEngine;
import com.dradalor.airbi.login.DradalorLoginRunnable;
import com.dradalor.airbi.rest.util.ConnectivityChecker;
import com.dradalor.airbi.storage.ABDBManager;
import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.ds.ar.Main;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;
import localservers.AccountServer;
import localservers.ActivityServer;
import localservers.CaptiveGatewayServer;
import localservers.PoiServer;
import localservers.PushServer;

/**
 * Runs the app as a phone would: a new process, the manifest's permissions granted as an install
 * does, the app's servers replaced by the stand-ins of stubs/localservers with every server setting
 * pointed at them, Main launched, and each activity that the app starts followed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected AccountServer accounts;
	protected CaptiveGatewayServer gateway;
	protected PushServer push;
	private PoiServer localPois;
	private ActivityServer localActivities;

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
		newProcess();

		accounts = new AccountServer();
		accounts.start();
		gateway = new CaptiveGatewayServer("gw1", accounts, ConnectivityChecker.CONN_CHECK_TEST_PAGE_BODY);
		gateway.start();
		push = new PushServer();
		push.start();
		localPois = PoiServer.ofProject();
		localPois.start();
		localActivities = ActivityServer.ofProject();
		localActivities.start();
		ConnectivityChecker.CONN_CHECK_URL = gateway.probeUrl();
		DradalorLoginRunnable.DRADALOR_LOGIN_REQUEST = gateway.loginUrl();
		ABEngine.ACCOUNT_SERVICE_URL = accounts.accountUrl();
		ABEngine.PUSH_REGISTRATION_URL = push.url() + PushServer.REGISTER_PATH;
		ABEngine.PUSH_DELETION_URL = push.url() + PushServer.DELETE_PATH;
		ABEngine.PUSH_CALLBACK_URL = push.url() + PushServer.CALLBACK_PATH;
	}

	@After
	public void stopServers() {
		newProcess();
		accounts.stop();
		gateway.stop();
		push.stop();
		localPois.stop();
		localActivities.stop();
	}

	/** The process ends and the next one starts afresh: the engine's singletons are dropped. */
	protected void newProcess() {
		ReflectionHelpers.setStaticField(ABEngine.class, "instance", null);
		ReflectionHelpers.setStaticField(ABDBManager.class, "instance", null);
		ReflectionHelpers.setStaticField(InstanceID.class, "instance", null);
	}

	/** Launches Main as the launcher does and follows it to Startup. */
	protected Startup launch() {
		Robolectric.buildActivity(Main.class).setup();
		// a new install's addresses, from the string resources, go to the stand-ins
		sql("update Configuration set urlWS = ? where urlWS = ?", localPois.poiUrl(), app.getString(R.string.url_download_poi));
		sql("update Configuration set urlActivityPOI = ? where urlActivityPOI = ?", localActivities.activityUrl(),
				app.getString(R.string.url_download_activity_poi));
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
