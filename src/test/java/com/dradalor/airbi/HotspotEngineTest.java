/*
 * Robolectric tests of the hotspot engine as MainAR drives it. Each test starts the app with
 * startAR and then runs the service it started with startedService, in that order, because
 * startedService asserts that a start intent is already queued. The test acts as the device: Wi-Fi
 * networks are set up before the service starts so the engine sees them from its first scan. It
 * then checks the shadowed WifiManager, the gateway, accounts and push objects inherited from the
 * base class, and the broadcasts gathered in states. The engine works on its own timers and
 * threads, so results are awaited with waitUntil.
 */
package com.dradalor.airbi;

import static com.dradalor.airbi.ABConnectivityService.WIFI_ENABLED_AUTHENTICATED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.dradalor.airbi.applications.ABConnectivityDolomitiARAppService;
import com.dradalor.airbi.descriptors.UserAccount;
import com.dradalor.airbi.storage.WiFiNetworkPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import eu.fenrelix.ds.arlib.MainAR;
import eu.fenrelix.ds.arlib.R;

/** The jobs of the hotspot engine that MainAR starts. */
public class HotspotEngineTest extends HotspotTestBase {

	/**
	 * The service runs in the foreground with a notification that opens MainAR, and closing MainAR
	 * ends the service, its timers and the engine.
	 */
	@Test
	public void mainARStartsTheEngineInTheForegroundAndLeavingItStopsTheEngine() throws Exception {
		ActivityController<MainAR> ar = startAR(true);
		// By the time MainAR is up, the partner SSIDs are in the engine's ssid.db, in this order.
		assertEquals(Arrays.asList("Dradalor-WiFi", "Dradalor-Guest"), ssidTable());

		// Threads alive before the service exists, so the later check sees only Timer threads that
		// the service created.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<ABConnectivityDolomitiARAppService> service = startedService();
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals("Running", shadowOf(n).getContentText());
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertEquals(MainAR.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(ABEngine.getInstance(app).isEngineRunning());
		// a command without extras is ignored
		app.sendBroadcast(new Intent(ABConnectivityService.CONN_SERVICE_COMMAND_ACTION));
		idle();

		ar.pause().stop().destroy();
		// Destroying MainAR only asks for the service to stop, so the test then destroys it as the
		// system would.
		assertEquals(ABConnectivityDolomitiARAppService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		// its scan and account timers end with it
		waitUntil(() -> {
			// Timers end on their own threads after being cancelled, so this polls until no new
			// Timer thread is left.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().startsWith("Timer-") && !before.contains(t))
					return false;
			return true;
		});
		assertEquals(ABConnectivityService.SERVICE_STOPPED, states.get(states.size() - 1).getAction());
		assertFalse(ABEngine.getInstance(app).isEngineRunning());
		// released: the closed MainAR gets no more push messages
		ABEngine.getInstance(app).notifyPushNotificationMessage("late");
		idle();
		// No toast shows that the message reached no activity.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void withPartnerHotspotsInRangeTheServiceJoinsTheStrongestAndLogsIn() throws Exception {
		int home = onUserNetwork("HomeNet");
		// Two partner SSIDs are in range: PARTNER at -55 beats Dradalor-Guest at -70, so the
		// strongest partner is chosen. The stronger HomeNet at -40 and CoffeeBar at -50 do not
		// count because they are not partners.
		inRange("HomeNet", -40, "Dradalor-Guest", -70, PARTNER, -55, "CoffeeBar", -50);
		startAR(true);
		startedService();
		// The engine enables PARTNER's configuration, and the test then connects to it as the
		// device would.
		joinWhenEnabled(PARTNER);

		Intent state = waitForState(WIFI_ENABLED_AUTHENTICATED);
		assertEquals(PARTNER, state.getStringExtra(ABConnectivityService.CURRENT_SSID_EXTRA));
		// Exactly one login is made, with the engine's own account.
		assertEquals(Arrays.asList(ABEngine.getInstance(app).getUserAccount().getUsername()), gateway.loggedIn());
		// The user's network stays disabled while the partner hotspot is in use.
		assertFalse(shadowOf(wm()).isNetworkEnabled(home));
	}

	@Test
	public void withNoPartnerHotspotInRangeTheUserNetworksAreGivenBack() throws Exception {
		int home = onUserNetwork("HomeNet");
		inRange("HomeNet", -40, "CoffeeBar", -50);
		startAR(true);
		startedService();

		assertTrue(shadowOf(wm()).wasConfigurationSaved()); // disabled on start, while it looked
		assertTrue(shadowOf(wm()).isNetworkEnabled(home));
		// The engine's last enable call was for the user's network, which hands the device back to
		// it.
		assertEquals(home, (int) shadowOf(wm()).getLastEnabledNetwork().first);
		// No partner configuration is left among the saved networks.
		assertEquals(1, wm().getConfiguredNetworks().size());
		assertTrue(gateway.loginCodes().isEmpty());
		assertNull(state(WIFI_ENABLED_AUTHENTICATED));

		// the device joins a partner hotspot by itself: the user's networks are put aside again
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(PARTNER);
		shadowOf(wm()).setConnectionInfo(info);
		// The connection info is set first so that, on ASSOCIATED, the engine reads PARTNER as the
		// current SSID.
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE,
				(Parcelable) SupplicantState.ASSOCIATED));
		idle();
		assertFalse(shadowOf(wm()).isNetworkEnabled(home));
	}

	@Test
	public void aDeviceAccountIsCreatedFromTheDeviceIdAndKeptForLaterStarts() throws Exception {
		ActivityController<MainAR> ar = startAR(true);
		ServiceController<ABConnectivityDolomitiARAppService> service = startedService();
		// The account is created off the main thread, so the test polls until the engine holds
		// one.
		waitUntil(() -> ABEngine.getInstance(app).getUserAccount() != null);
		UserAccount account = ABEngine.getInstance(app).getUserAccount();
		// no telephony id here: the device's serial, or else the time of the first start
		assertTrue(account.getUnique_code(), account.getUnique_code().matches("WF-(SER-.+|MIL-\\d+)"));
		JsonObject created = accounts.account(account.getUnique_code());
		assertEquals(created.get("username").getAsString(), account.getUsername());
		assertEquals(created.get("password").getAsString(), account.getPassword());
		assertEquals(app.getPackageName(), created.get("accountOwner").getAsString());

		ar.pause().stop().destroy();
		service.destroy();
		// The services' timers are cancelled and a fresh process starts, keeping only stored data.
		newProcess();
		// A later start shows no EULA or changelog dialogs.
		startAR(false);
		startedService();
		assertEquals(account.getUsername(), ABEngine.getInstance(app).getUserAccount().getUsername());
		assertEquals(account.getPassword(), ABEngine.getInstance(app).getUserAccount().getPassword());
		assertNull(ABEngine.getInstance(app).getPendingUniqueCode());
		// The stored account is reused, so the account service still has only the one created
		// earlier.
		assertEquals(1, accounts.accounts().size());
	}

	@Test
	public void theAccountServiceGetsTheAppsAdditionalInfoAsWritten() {
		HashMap<String, String> info = new HashMap<String, String>();
		// A value with a comma and a non-ASCII letter, which must reach the account service
		// unchanged.
		info.put("resort", "Kronplatz, S\u00fcdtirol");
		ABEngine.getInstance(app).checkAndCreateNewUserAccountSync("WF-MIL-7", info);
		assertEquals(info.get("resort"), accounts.account("WF-MIL-7").getAsJsonObject("additional_info").get("resort").getAsString());
	}

	@Test
	public void stoppingWhileLoggedInLogsOutAndEnablesTheUserNetworksAgain() throws Exception {
		int home = onUserNetwork("HomeNet");
		inRange(PARTNER, -55);
		ActivityController<MainAR> ar = startAR(true);
		ServiceController<ABConnectivityDolomitiARAppService> service = startedService();
		joinWhenEnabled(PARTNER);
		waitForState(WIFI_ENABLED_AUTHENTICATED);
		// The logout URL is stored at login, and stopping must send exactly one logout to the
		// gateway.
		assertTrue(WiFiNetworkPreferencesManager.getStoredLastLogoutUrl(app).startsWith(gateway.url() + "/logout?token="));

		ar.pause().stop().destroy();
		assertEquals(ABConnectivityDolomitiARAppService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// The logout happens while the service stops, so the test waits for the SERVICE_STOPPED
		// broadcast before counting logouts.
		waitUntil(() -> ABConnectivityService.SERVICE_STOPPED.equals(states.get(states.size() - 1).getAction()));
		assertEquals(1, gateway.logouts());
		assertTrue(gateway.loggedIn().isEmpty());
		assertTrue(shadowOf(wm()).isNetworkEnabled(home));
	}

	@Test
	public void aPushMessageIsAcknowledgedAndShownByMainAR() throws Exception {
		startAR(true);
		// MainAR registers the device for push once, under the app's package name.
		waitUntil(() -> push.users().size() == 1);
		assertEquals(app.getPackageName(), push.users().values().iterator().next().get("app_name").getAsString());

		Intent message = new Intent(app, GcmIntentService.class).putExtra("from", "sender")
				.putExtra("message", "{\"msg\":\"Hello\",\"msg_id\":\"42\"}");
		// The message is delivered to GcmIntentService directly, the way the system would start
		// it.
		Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		// Showing the message also acknowledges it to the push server with its msg_id.
		JsonObject delivery = push.deliveries().get(0);
		assertEquals("42", delivery.get("msg_id").getAsString());
		assertEquals(app.getPackageName(), delivery.get("app_name").getAsString());
	}

	@Test
	public void aFailedLoginIsTriedAgainOnceTheLoginServiceAnswers() throws Exception {
		onUserNetwork("HomeNet");
		inRange(PARTNER, -55);
		// While the login service is down, each attempt records 503.
		gateway.setLoginServiceUp(false);
		startAR(true);
		startedService();
		joinWhenEnabled(PARTNER);
		waitUntil(() -> gateway.loginCodes().size() == 3); // three attempts, then the login gives up
		gateway.setLoginServiceUp(true);

		waitForState(WIFI_ENABLED_AUTHENTICATED);
		// The fourth attempt, made after the service is back, is the one that logs in.
		assertEquals(Arrays.asList("503", "503", "503", "50"), gateway.loginCodes());
	}

	/** The SSIDs in the engine's database ssid.db. */
	private List<String> ssidTable() {
		// The database is opened read-only so the test cannot change the engine's data.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ssid.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select name from ssid", null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		db.close();
		return names;
	}
}
