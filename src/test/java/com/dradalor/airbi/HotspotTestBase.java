package com.dradalor.airbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.dradalor.airbi.applications.ABConnectivityDolomitiARAppService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.fenrelix.ds.arlib.AppTestBase;
import eu.fenrelix.ds.arlib.MainAR;

/**
 * The hotspot engine's side of the app (its stand-in servers are AppTestBase's): the services'
 * timers ended with each process, and Robolectric's Wi-Fi, broadcasts and services as the device,
 * which the test plays: it has the user's network, the networks in range, and joins the network
 * that the engine enables.
 */
public abstract class HotspotTestBase extends AppTestBase {

	/** A partner SSID of assets/ssid_list_dradalor.json. */
	protected static final String PARTNER = "Dradalor-WiFi";

	/** The NEW_STATE and SERVICE_STOPPED broadcasts received. */
	protected final List<Intent> states = new CopyOnWriteArrayList<Intent>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@Before
	public void startHotspotSide() throws Exception {
		IntentFilter filter = new IntentFilter(ABConnectivityService.NEW_STATE);
		filter.addAction(ABConnectivityService.SERVICE_STOPPED);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent);
			}
		}, filter);
	}

	/** The process ends with the timers of its services, and the next one starts afresh. */
	@Override
	protected void newProcess() {
		for (ServiceController<?> s : services) {
			((Timer) ReflectionHelpers.getField(s.get(), "timer")).cancel();
			((Timer) ReflectionHelpers.getField(s.get(), "timerAccountCreation")).cancel();
		}
		services.clear();
		super.newProcess();
	}

	/** Starts the app as the user does, up to MainAR; the first start accepts the EULA. */
	protected ActivityController<MainAR> startAR(boolean firstStart) throws Exception {
		launch();
		if (firstStart) {
			clickLatestDialog(android.app.AlertDialog.BUTTON_POSITIVE); // EULA
			clickLatestDialog(android.app.AlertDialog.BUTTON_POSITIVE); // changelog
		}
		idleFor(1500);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainAR.class.getName(), next.getComponent().getClassName());
		ActivityController<MainAR> ar = Robolectric.buildActivity(MainAR.class, next).setup();
		// a new install first loads the shipped POIs in the background, behind a progress dialog
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing())
					return false;
			return true;
		});
		return ar;
	}

	/** Runs the service that the app started, as the system does. */
	protected ServiceController<ABConnectivityDolomitiARAppService> startedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", started);
		assertEquals(ABConnectivityDolomitiARAppService.class.getName(), started.getComponent().getClassName());
		ServiceController<ABConnectivityDolomitiARAppService> service = Robolectric
				.buildService(ABConnectivityDolomitiARAppService.class, started).create().startCommand(0, 1);
		services.add(service);
		idle();
		return service;
	}

	protected WifiManager wm() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/** The device is connected to the user's saved network ssid; returns its network id. */
	protected int onUserNetwork(String ssid) throws Exception {
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int id = wm().addNetwork(wc);
		wm().enableNetwork(id, true);
		connect(ssid);
		return id;
	}

	/** The scan results: pairs of SSID and signal level. */
	protected void inRange(Object... ssidAndLevel) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < ssidAndLevel.length; i += 2)
			results.add(ShadowScanResult.newInstance((String) ssidAndLevel[i], "02:00:00:00:00:0" + i, "[ESS]",
					(Integer) ssidAndLevel[i + 1], 2412));
		shadowOf(wm()).setScanResults(results);
	}

	/** The device's link is up on ssid, with an address, as its sticky broadcast tells. */
	protected void connect(String ssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { 10, 0, 0, 23 }));
		shadowOf(wm()).setConnectionInfo(info);
		app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED)));
	}

	/** The device joins ssid once the engine has enabled its network. */
	protected void joinWhenEnabled(final String ssid) throws Exception {
		waitUntil(() -> {
			Pair<Integer, Boolean> last = shadowOf(wm()).getLastEnabledNetwork();
			WifiConfiguration wc = (last == null) ? null : shadowOf(wm()).getWifiConfiguration(last.first);
			return wc != null && wc.SSID.equals("\"" + ssid + "\"");
		});
		connect(ssid);
	}

	/** The latest NEW_STATE broadcast with this wifi_status, or null. */
	protected Intent state(String wifiStatus) {
		Intent found = null;
		for (Intent i : states)
			if (i.getAction().equals(ABConnectivityService.NEW_STATE)
					&& wifiStatus.equals(i.getStringExtra(ABConnectivityService.CURRENT_WIFI_STATUS_EXTRA)))
				found = i;
		return found;
	}

	protected Intent waitForState(final String wifiStatus) throws Exception {
		waitUntil(() -> state(wifiStatus) != null);
		return state(wifiStatus);
	}
}
