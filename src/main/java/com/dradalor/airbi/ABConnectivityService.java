/*
 * Runs a foreground Android service that watches WiFi, supplicant, scan and mobile connectivity
 * broadcasts and steers the device onto Dradalor WiFi networks. Receivers record what they see in
 * shared fields (wifiState, mobileState, internalStatus and the last scan list) and then call the
 * synchronized processState. That method may disable the user's saved networks, pick the strongest
 * Dradalor network and start a login thread, or hand saved networks back. Login and logout report
 * through listeners that update the same fields and call processState again. Two timers drive
 * periodic scans and, until an account exists, account creation.
 */
package com.dradalor.airbi;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dradalor.airbi.descriptors.CandidateNetworkDescriptor;
import com.dradalor.airbi.descriptors.NotificationDescriptor;
import com.dradalor.airbi.descriptors.SSIDDescriptor;
import com.dradalor.airbi.descriptors.UserAccount;
import com.dradalor.airbi.login.DradalorLoginRunnable;
import com.dradalor.airbi.login.DradalorLogoutRunnable;
import com.dradalor.airbi.login.LoginListener;
import com.dradalor.airbi.login.LogoutListener;
import com.dradalor.airbi.rest.util.ConnectivityResponse;
import com.dradalor.airbi.rest.util.DradalorConnectivityChecker;
import com.dradalor.airbi.storage.ABDBManager;
import com.dradalor.airbi.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dradalor Connectivity management
 *
 */
public class ABConnectivityService extends Service {
	
    /**
     * wifiState values. WIFI_ENABLED_CONNECTED means a non-Dradalor network is joined, and
     * AUTHENTICATED means a Dradalor login succeeded.
     */
    public static final String MOBILE_CONNECTED                     = "mobile_enabled_connected";
    /**
     * These values are compared with equals in most places, but startWiFiLogin and
     * checkForAccountCreation compare wifiState by reference. They match there only because
     * wifiState is always assigned from these same constants.
     */
    public static final String MOBILE_DISCONNECTED                  = "mobile_enabled_disconnected";
    public static final String MOBILE_UNKNOWN                       = "mobile_unknown";
    public static final String WIFI_DISABLED                        = "wifi_disabled";
    public static final String WIFI_ENABLED_DISCONNECTED            = "wifi_enabled_disconnected";
    public static final String WIFI_ENABLED_CONNECTED               = "wifi_enabled_connected";
    public static final String WIFI_ENABLED_AUTHENTICATING          = "wifi_enabled_authenticating";
    public static final String WIFI_ENABLED_AUTHENTICATED           = "wifi_enabled_authenticated";
    public static final String WIFI_UNKNOWN                         = "wifi_unknown";

    /**
     * The command receiver listens for this action. A sender puts the value update_status under
     * the command extra to get an immediate NEW_STATE broadcast without running processState.
     */
    public static String CONN_SERVICE_COMMAND_ACTION                = "main_service_command_action";
    public static String UPDATE_STATUS_REQUEST_EXTRA                = "update_status";
    public static String SERVICE_STOPPED                            = "main_service_stopped_action";

    /**
     * internalStatus values: INIT before any decision; NO_WIFI when no Dradalor network was
     * chosen, mobile data connected or a login failed; NETWORK_SELECTION once a candidate is
     * picked; WIFI_LOGIN while a login runs; WIFI after a verified login or when a non-Dradalor
     * network associates.
     */
    public static String CONNECTIVITY_STATUS_INIT                   = "conn_status_init";
    public static String CONNECTIVITY_NO_WIFI                       = "conn_status_nowifi";
    public static String CONNECTIVITY_STATUS_NETWORK_SELECTION      = "conn_status_net_selection";
    public static String CONNECTIVITY_STATUS_WIFI_LOGIN             = "conn_status_wifi_login";
    public static String CONNECTIVITY_STATUS_WIFI_LOGOUT            = "conn_status_wifi_logout";
    public static String CONNECTIVITY_STATUS_WIFI                   = "conn_status_wifi";

    /**
     * Action of the state broadcast built by broadcastConnectivityStateIntent, which carries the
     * extras whose keys follow.
     */
    public static final String NEW_STATE                            = "com.dradalor.airbi.NEW_STATE";
    public static final String COMMAND_VALUE_EXTRA                  = "command";
    
    /**
     * wifi_status and mobile_status are put in every state broadcast. ssid is added only when a
     * connected network is recorded, and private_network is added only in WIFI_ENABLED_CONNECTED.
     */
    public static String CURRENT_SSID_EXTRA                         = "ssid";
    public static String CURRENT_WIFI_STATUS_EXTRA                  = "wifi_status";
    public static String CURRENT_MOBILE_PROVIDER_EXTRA              = "mobile_provider";
    public static String CURRENT_MOBILE_STATUS_EXTRA                = "mobile_status";
    public static String PRIVATE_NETWORK                            = "private_network";

    /**
     * Tracks the service's own decision phase, separate from wifiState, which follows radio and
     * login events. processState branches on both.
     */
    private String internalStatus                                   = CONNECTIVITY_STATUS_INIT;
	private ConnectivityManager cm                                  = null;
    private WifiManager wm                                          = null;
    /**
     * Replaced on each SCAN_RESULTS_AVAILABLE broadcast and sorted in place by
     * processNoWiFiConnectivityStatus. While it is still null, no candidate evaluation happens.
     */
    private List<ScanResult> mScanResultList                        = null;
    private WiFiNetworkChangesReceiver                              mWiFiDataConnReceiver = null;
    private MainServiceCommandBroadcastReceiver                     mServiceCommandReceiver = null;
    private Context mContext                                        = null;
    
    /**
     * Written by the WiFi receiver on the main thread and by the login and logout listeners. It
     * starts as WIFI_UNKNOWN, which processInitStatus treats as a state that needs saved networks
     * disabled.
     */
    public String wifiState                                         = WIFI_UNKNOWN;
    public String mobileState                                       = MOBILE_UNKNOWN;
    /**
     * Set only when a login succeeds and the follow-up connectivity check passes. It is cleared
     * when a login starts, fails or after logout. startWiFiLogout does nothing while it is null.
     */
    private CandidateNetworkDescriptor connectedNetwork             = null;
 
    /**
     * Notification id passed to startForeground for the ongoing service notification.
     */
    private int                                                     AB_SERVICE_ONGOING_NOTIFICATION = 1111;
    private TimerTask                                               mTimerTaskWiFiNetworkScan = null;
    private TimerTask                                               mTimerTaskPeriodicAccountCreation = null;
    private boolean isRunning                                       = false;

    /**
     * Minimum gap between two real scans, 60000 ms. A timer run 30000 ms after the last scan gives
     * 30000, which is not greater than 60000, so it is skipped.
     */
    private static final long WIFI_SCAN_THRESHOLD                   = 1 * 60 * 1000; //one minute
    /**
     * Starting at 0 makes the first call scan, because the current time minus 0 is far above the
     * threshold.
     */
    private long lastWifiScanTimestamp                              = 0;
    /**
     * One Timer thread runs the periodic scan task. onDestroy cancels it, and a later schedule on
     * it would throw; startPeriodicWiFiNetworkScan catches that.
     */
    private Timer timer                                             = new Timer();
    /**
     * True while a Dradalor candidate has been chosen from the last evaluated scan.
     */
    private boolean isDradalorWiFiPresent                          = false;

    /**
     * Pairs disableConfiguredNetworks with reEnableConfiguredNetworks. Each acts only when the
     * flag is in its opposite state, so repeated calls do not redo the work.
     */
    private boolean isNetworkDisabled                               = false;
    private Timer timerAccountCreation                              = new Timer();
    /**
     * True when the most recent CONNECTED network event was for an SSID the Dradalor database does
     * not know.
     */
    private boolean isPrivateNetworkConnected                       = false;

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered; the service is only started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        Logger.d("ab-engine", "ABConnectivityService onCreate()", Logger.GENERAL_LOG);

        // isRunning is set before the receivers are registered, so the first events are processed
        // rather than answered with SERVICE_STOPPED.
        mContext = this;
        isRunning = true;
		
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // CONNECTIVITY_ACTION, WIFI_STATE_CHANGED_ACTION and NETWORK_STATE_CHANGED_ACTION are
        // sticky broadcasts, so their last value reaches the receivers soon after registration.
        // processState therefore runs on the current state without waiting for a change.
        registerConnectivityReceivers();
        registerWiFiEventsFilter();
        registerCommandReceiver();

        // Without a notification descriptor, the service keeps running but is never moved to the
        // foreground.
        NotificationDescriptor nDescr = ABEngine.getInstance(mContext).getNotificationDescriptor();

        if (nDescr != null) {
            setServiceAsForeground(nDescr.getTitle(), nDescr.getText(), nDescr.getIntent(), nDescr.getImageResourceId());
        }
        else {
            Logger.e("ab-engine", "ABConnectivityService NotificationDescriptor = null !", Logger.GENERAL_LOG);
        }

        // This first scan always fires because lastWifiScanTimestamp is still 0. Its results
        // arrive as SCAN_RESULTS_AVAILABLE_ACTION in the WiFi receiver.
        startWiFiNetworkScan();

        // The account timer starts only when no account exists yet; its task stops itself once one
        // appears.
        if (ABEngine.getInstance(mContext).getUserAccount() == null) {
            Logger.e("ab-engine", "ABConnectivityService Account not available, start creation check", Logger.GENERAL_LOG);
            startPeriodicAccountCreationCheck();
        }
        else {
            Logger.e("ab-engine", "ABConnectivityService Account Already Existing", Logger.GENERAL_LOG);
        }

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keeps the superclass result, which is one of the platform's sticky restart modes.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
        Logger.d("ab-engine", "ABConnectivityService onDestroy()", Logger.GENERAL_LOG);
        Logger.d("ab-engine", "ABConnectivityService wifiState: " + wifiState, Logger.GENERAL_LOG);

		// Cleared first, so any processState pass triggered from now on, including one from the
		// logout listener, only broadcasts SERVICE_STOPPED.
		isRunning = false;

        // Logout runs on its own thread. Its listener re-enables saved networks and calls
        // processState, which sees isRunning false and sends SERVICE_STOPPED. The else branch does
        // both steps directly.
        if (wifiState.equals(WIFI_ENABLED_AUTHENTICATED)) {
            startWiFiLogout();
        }
        else {
            reEnableConfiguredNetworks();
            sendBroadcast(new Intent().setAction(SERVICE_STOPPED));
        }

        // Receivers are dropped right after the logout thread starts. The logout listener calls
        // methods on this service directly, so it still reaches them.
        unRegisterConnectivityReceiver();
        unRegisterWiFiEventsReceiver();
        unRegisterCommandReceiver();

        // The scan and account timers end with the service; a new service makes its own.
        timer.cancel();
        timerAccountCreation.cancel();

        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }


    /**
     * Builds an ongoing notification that opens targetIntent as an activity (request code 0, no
     * flags) and promotes the service with it. Any failure is only printed, and the service goes
     * on as a background service.
     */
    private void setServiceAsForeground(String notificationTitle, String notificationText, Intent targetIntent, int notificationIcon) {
        try {
            Logger.d("ab-engine", "ABConnectivityService showStatusBarNotification()", Logger.GENERAL_LOG);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, targetIntent, 0);

            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .setSmallIcon(notificationIcon)
                    .setContentIntent(pIntent)
                    .setOngoing(true).setAutoCancel(true).build();

            startForeground(this.AB_SERVICE_ONGOING_NOTIFICATION, notification);

            // Puts the state machine back at INIT alongside the foreground switch. The next
            // processState pass then starts from processInitStatus.
            this.internalStatus = CONNECTIVITY_STATUS_INIT;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Throttled scan request used by onCreate and the timer thread. With the last scan at 0 and a
     * call at 90000 ms, the interval 90000 exceeds 60000, so a scan starts and the timestamp moves
     * to 90000.
     */
    private void startWiFiNetworkScan() {
        try {
            if (wm != null) {

                long current_timestamp = System.currentTimeMillis();

                long candidate_scan_interval = current_timestamp - lastWifiScanTimestamp;

                if (candidate_scan_interval > WIFI_SCAN_THRESHOLD) {
                    Logger.d("ab-engine", "ABConnectivityService startWiFiNetworkScan()", Logger.GENERAL_LOG);
                    lastWifiScanTimestamp = System.currentTimeMillis(); //update scan timestamp
                    // Only the request is made here. Results are picked up asynchronously by the
                    // WiFi receiver, which stores them and calls processState.
                    wm.pingSupplicant();
                    wm.startScan();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the scan task at most once; stopPeriodicWiFiNetworkScan must null the task before
     * another can be scheduled. The threshold check is strictly greater, so a run that lands just
     * under 60 s after the last scan is skipped and waits for the next run.
     */
    private void startPeriodicWiFiNetworkScan() {
        try {
            if (mTimerTaskWiFiNetworkScan == null) {
                Logger.d("ab-engine", "startPeriodicWiFiNetworkScan()", Logger.DEBUG_LOG);

                mTimerTaskWiFiNetworkScan = new TimerTask()
                {
                    public void run()
                    {
                        startWiFiNetworkScan();
                    }
                };

                // The first run comes after 30 s and then every 60 s, measured from the end of
                // each run because Timer.schedule uses fixed delay.
                timer.schedule(mTimerTaskWiFiNetworkScan, 30 * 1000, 60 * 1000); // startAt 30sec, every 60sec
            }

        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Cancels only the task, not the Timer, so the scan task can be scheduled again later.
     */
    private void stopPeriodicWiFiNetworkScan() {
        try {
            Logger.d("ab-engine", "stopPeriodicWiFiNetworkScan()", Logger.DEBUG_LOG);
            if (mTimerTaskWiFiNetworkScan != null) {
                mTimerTaskWiFiNetworkScan.cancel();
                mTimerTaskWiFiNetworkScan = null;
            }
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Polls for account creation on timerAccountCreation: the first run is after 2 s, then every
     * 30 s. The task is created once and stops itself as soon as an account exists.
     */
    private void startPeriodicAccountCreationCheck() {
        try {
            if (mTimerTaskPeriodicAccountCreation == null) {
                Logger.d("ab-engine", "startPeriodicAccountCreationCheck()", Logger.DEBUG_LOG);

                mTimerTaskPeriodicAccountCreation = new TimerTask()
                {
                    public void run()
                    {
                        // Runs on the timer thread. A blocking creation call delays the next run,
                        // because one Timer thread runs its tasks one at a time.
                        if (ABEngine.getInstance(mContext).getUserAccount() == null) {
                            checkForAccountCreation();
                        }
                        else {
                            // Cancelling from inside its own run lets the current run finish and
                            // prevents further runs.
                            stopPeriodicAccountCreationCheck();
                        }
                    }
                };

                timerAccountCreation.schedule(mTimerTaskPeriodicAccountCreation, 2*1000, 30 * 1000); // startAt 2sec, every 30sec
            }

        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
    }

    private void stopPeriodicAccountCreationCheck() {
        try {
            Logger.d("ab-engine", "stopPeriodicAccountCreationCheck()", Logger.DEBUG_LOG);
            if (mTimerTaskPeriodicAccountCreation != null) {
                mTimerTaskPeriodicAccountCreation.cancel();
                mTimerTaskPeriodicAccountCreation = null;
            }
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Skips work while a WiFi login is in progress and when a pending unique code is missing.
     * Otherwise it creates the account synchronously, stores it in the engine, clears the pending
     * code and extra info, and saves the credentials.
     */
    private void checkForAccountCreation() {
        try {
            if (wifiState != WIFI_ENABLED_AUTHENTICATING) {

                if (ABEngine.getInstance(mContext).getUserAccount() == null) {
                    Logger.w("ab-engine", "ABConnectivityService ---> Account NOT AVAILABLE !", Logger.GENERAL_LOG);

                    if (ABEngine.getInstance(mContext).getPendingUniqueCode() != null) {
                        Logger.d("ab-engine", "ABConnectivityService ---> Creating account for Pending Unique Code: "
                                + ABEngine.getInstance(mContext).getPendingUniqueCode(), Logger.GENERAL_LOG);

                        String uniqueCode = ABEngine.getInstance(mContext).getPendingUniqueCode();
                        HashMap<String, String> additionalInfo = ABEngine.getInstance(mContext).getPendingAdditionalInfo();

                        // A null result leaves the pending code and info in place, so the next run
                        // 30 s later tries again.
                        UserAccount account = ABEngine.getInstance(mContext).checkAndCreateNewUserAccountSync(uniqueCode, additionalInfo);
                        if (account != null) {
                            //override local account with the new one
                            ABEngine.getInstance(mContext).setUserAccount(account);
                            // Clearing the pending values means the same code is not submitted a
                            // second time.
                            ABEngine.getInstance(mContext).setPendingUniqueCode(null);
                            ABEngine.getInstance(mContext).setPendingAdditionalInfo(null);
                            ABEngine.getInstance(mContext).saveUserCredential(account.getUsername(), account.getPassword(), account.getUnique_code());
                            Logger.d("ab-engine", "ABConnectivityService ---> Account Correctly Created and Saved !", Logger.GENERAL_LOG);
                        }
                    }
                    else {
                    	Logger.e("ab-engine", "ABConnectivityService ---> Pending Unique Code NOT AVAILABLE !", Logger.GENERAL_LOG);
                    }
                }
            }
            else {
                Logger.w("ab-engine", "ABConnectivityService ---> WIFI_ENABLED_AUTHENTICATING: Waiting", Logger.GENERAL_LOG);
            }
        }
        catch(Exception e) {
            // Failures are only logged; the next timer run retries from the start.
            Logger.w("ab-engine", "ABConnectivityService -> checkForAccountCreation: " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
        }
    }

    /**
     * True from the moment the scan task is scheduled until stopPeriodicWiFiNetworkScan clears it.
     */
    private boolean isPeriodicWiFiNetworkScanActive() {
        return mTimerTaskWiFiNetworkScan != null;
    }

    private boolean isAccountCreated() {
        return (ABEngine.getInstance(this).getUserAccount() != null);
    }

    /**
     * Central state step called from both receivers, the login and logout listeners and, through
     * processInitStatus, from itself. Synchronized keeps passes from overlapping, and the lock is
     * reentrant, so the nested call does not block. Exceptions are logged and end the pass without
     * a broadcast.
     */
    private synchronized void processState() {
        try {
            Logger.i("ab-engine", "ABConnectivityService processState()", Logger.DEBUG_LOG);

            Logger.i("ab-engine", "ABConnectivityService isAccountCreated: " + isAccountCreated(), Logger.DEBUG_LOG);
            Logger.i("ab-engine", "ABConnectivityService isRunning: " + isRunning, Logger.DEBUG_LOG);
            Logger.i("ab-engine", "ABConnectivityService Internal Status: " + internalStatus, Logger.DEBUG_LOG);
            Logger.i("ab-engine", "ABConnectivityService WiFi State: " + wifiState, Logger.DEBUG_LOG);
            Logger.i("ab-engine", "ABConnectivityService isPrivateNetworkConnected: " + isPrivateNetworkConnected, Logger.DEBUG_LOG);
            Logger.i("ab-engine", "ABConnectivityService Mobile State: " + mobileState, Logger.DEBUG_LOG);

            // After onDestroy has cleared isRunning, any late event only reports that the service
            // stopped.
            if (isRunning == false) {
                sendBroadcast(new Intent().setAction(SERVICE_STOPPED));
            }
            else {

                //process network availability
                if (internalStatus.equals(CONNECTIVITY_STATUS_INIT)) {
                    processInitStatus();
                }

                if (internalStatus.equals(CONNECTIVITY_NO_WIFI)) {
                    processNoWiFiConnectivityStatus();
                }

                //let's check if we are actually still connected with dradalor wifi
                if (wifiState.equals(WIFI_ENABLED_CONNECTED) && (isDradalorWiFiPresent == false)) {
                    processNoWiFiConnectivityStatus(); //to check if there is an alternative dradalor network
                }


                // The connection dropped while a Dradalor network was in range. Start over from
                // INIT, keep saved networks disabled so the device does not auto-join them, and
                // rely on periodic scans to bring new results back here.
                if ((wifiState != null) && wifiState.equals(WIFI_ENABLED_DISCONNECTED) && (isDradalorWiFiPresent == true)) {
                    //reset internal status
                    internalStatus = CONNECTIVITY_STATUS_INIT;

                    disableConfiguredNetworks();
                    //force disconnect
                    wm.disconnect();
                    startPeriodicWiFiNetworkScan();
                }

                // Once authenticated, periodic scanning is no longer needed. It restarts when a
                // disconnect with a Dradalor network present sends the state back to INIT.
                if ((wifiState != null) && wifiState.equals(WIFI_ENABLED_AUTHENTICATED) && isPeriodicWiFiNetworkScanActive()) {
                    stopPeriodicWiFiNetworkScan();
                }

                // Every pass that reaches here reports the resulting state, even when nothing
                // changed.
                broadcastConnectivityStateIntent();
            }
        }
        catch(Exception e) {
            Logger.d("ab-engine", "processState() -> Exception: " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
        }
    }

    /***
     * process wifi availability
     */
    private void processNoWiFiConnectivityStatus() {
        // Requires a scan list and WiFi not disabled. Results are sorted strongest first: levels
        // -70, -50 and -80 become -50, -70, -80. Candidates keep that order, and
        // localNetworkSelection sorts them again by RSSI.
        if ((mScanResultList != null) && (wifiState.equals(WIFI_DISABLED) == false)) {

            // Reset before evaluating so an earlier true value does not survive a scan with no
            // Dradalor network.
            isDradalorWiFiPresent = false;

            Collections.sort(mScanResultList, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {
                    return (lhs.level > rhs.level ? -1 : (lhs.level < rhs.level ? 1 : 0));
                }
            });

            ArrayList<CandidateNetworkDescriptor> candidateNetworkList = evaluateCandidateNetworkList(mScanResultList);

            if ((candidateNetworkList != null) && (candidateNetworkList.size() > 0)) {

                Logger.d("ab-engine", "processNoWiFiConnectivityStatus() ---> Candidate Networks Found !", Logger.DEBUG_LOG);

                internalStatus = CONNECTIVITY_STATUS_NETWORK_SELECTION;
                isDradalorWiFiPresent = true;
                // The selection does not change internalStatus. It stays NETWORK_SELECTION until
                // the login listener moves it on.
                CandidateNetworkDescriptor candidateNetwork = localNetworkSelection(candidateNetworkList);

                // startWiFiLogin ignores the call while wifiState is AUTHENTICATING, so new scans
                // during a login do not start a second one.
                startWiFiLogin(candidateNetwork);
            }
            else {
                Logger.d("ab-engine", "processNoWiFiConnectivityStatus() ---> no Dradalor WiFi Present!", Logger.DEBUG_LOG);
                // No Dradalor network is in range, so the user's saved networks are handed back.
                internalStatus = CONNECTIVITY_NO_WIFI;
                reEnableConfiguredNetworks();
            }
        }
    }


    /**
     * Typical initial state
     */
    private void processInitStatus() {
        //first time, disable all available networks
        try {
            // Reached while WiFi is on and not in the plain enabled-disconnected state, including
            // the initial WIFI_UNKNOWN. Saved networks are disabled and the current link is
            // dropped so only a Dradalor network gets joined.
            if (!wifiState.equals(WIFI_DISABLED) && !wifiState.equals(WIFI_ENABLED_DISCONNECTED)) {
                // Disabling is skipped if isNetworkDisabled is already set, but the disconnect
                // still happens on every INIT pass in these states.
                disableConfiguredNetworks();
                if (wm != null) {
                    //force disconnect
                    wm.disconnect();
                }
            }
            else {
                // WiFi is off, or on but not joined to anything, so there is nothing to drop. The
                // status jumps to NO_WIFI and a nested pass evaluates the scan list at once.
                internalStatus = CONNECTIVITY_NO_WIFI;
                processState();
            }
        }
        catch(Exception e) {
            Logger.e("ab-engine", "ABConnectivityService -> processInitStatus() Exception", Logger.GENERAL_LOG);
        }
    }


	/**
	 * Registers at most once; a second call while the receiver exists does nothing.
	 */
	private void registerCommandReceiver() {
        if (mServiceCommandReceiver == null) {
            mServiceCommandReceiver = new MainServiceCommandBroadcastReceiver();
            Logger.d("ab-engine","Registering Connectivity BroadcastReceiver ...", Logger.DEBUG_LOG);
            registerReceiver(mServiceCommandReceiver, new IntentFilter(CONN_SERVICE_COMMAND_ACTION));
        }
    }

    /**
     * Nulling the field after unregistering lets registerCommandReceiver register a new instance
     * later.
     */
    private void unRegisterCommandReceiver() {
        if (mServiceCommandReceiver != null) {
            unregisterReceiver(mServiceCommandReceiver);
            mServiceCommandReceiver = null;
        }
    }
	
	/**
	 * mConnReceiver is assigned in its field initializer, so it already exists when onCreate calls
	 * this.
	 */
	private void registerConnectivityReceivers() {
		Logger.d("ab-engine","Registering Connectivity BroadcastReceiver ...", Logger.DEBUG_LOG);
		registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void unRegisterConnectivityReceiver() {
		if (mConnReceiver != null) {
			Logger.d("ab-engine","UnRegistering Connectivity BroadcastReceiver ...", Logger.DEBUG_LOG);
			unregisterReceiver(mConnReceiver);
		}
	}

    private void unRegisterWiFiEventsReceiver() {
        if (mWiFiDataConnReceiver != null) {
            Logger.d("ab-engine","UnRegistering WiFi Events BroadcastReceiver ...", Logger.DEBUG_LOG);
            unregisterReceiver(mWiFiDataConnReceiver);
        }
    }

	/**
	 * Only the mobile network is examined. CONNECTED also forces internalStatus to NO_WIFI, so the
	 * following pass re-evaluates the scan list. Other states such as CONNECTING leave mobileState
	 * as it was, and no mobile network info gives MOBILE_UNKNOWN.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Logger.i("ab-engine", "BroadcastReceiver ---> Received Intent Action: " + intent.getAction(), Logger.DEBUG_LOG);
            NetworkInfo currentNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (currentNetworkInfo != null) {
                if ((currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && (currentNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED))) {
                    internalStatus = CONNECTIVITY_NO_WIFI;
                    mobileState = MOBILE_CONNECTED;
                }
                if ((currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && (currentNetworkInfo.getState().equals(NetworkInfo.State.DISCONNECTED))) {
                    mobileState = MOBILE_DISCONNECTED;
                }
            }
            else {
                mobileState = MOBILE_UNKNOWN;
            }
            processState();
		}
	};

    /**
     * Acts only when the candidate's type, which evaluateCandidateNetworkList sets to the SSID, is
     * a Dradalor network in the database. wifiState becomes AUTHENTICATING here, before the thread
     * starts, so a processState pass that runs before onProcedureStarted cannot start a second
     * login.
     */
    private void startWiFiLogin(CandidateNetworkDescriptor candidateNetwork) {
        Logger.d("ab-engine", "ABConnectivityService startWiFiLogin --> candidateNetwork: "
                + candidateNetwork.getType(), Logger.DEBUG_LOG);

        if (ABDBManager.getInstance(mContext).isDradalorWiFiNetwork(candidateNetwork.getType())) {

            if (wifiState != WIFI_ENABLED_AUTHENTICATING) {

                Logger.d("ab-engine", "ABConnectivityService startWiFiLogin --> START WIFI LOGIN wifiState = "
                        + wifiState, Logger.DEBUG_LOG);
                wifiState = WIFI_ENABLED_AUTHENTICATING;

                // The anonymous listener can capture only a final local, and onLoginSuccess needs
                // the descriptor to record it as connectedNetwork.
                final CandidateNetworkDescriptor candidateNetworkFinal = candidateNetwork;

                Thread wifiProviderThread = new Thread(new DradalorLoginRunnable(candidateNetwork.getSsid(),
                        mContext, 3, new LoginListener() {

                    @Override
                    public void onProcedureStarted() {

                        Logger.d("ab-engine", "ABConnectivityService ---> LoginListener:onProcedureStarted()", Logger.GENERAL_LOG);

                        // connectedNetwork stays null until a login is verified, so a state
                        // broadcast sent meanwhile carries no SSID.
                        internalStatus = CONNECTIVITY_STATUS_WIFI_LOGIN;
                        wifiState = WIFI_ENABLED_AUTHENTICATING;
                        connectedNetwork = null;
                        processState();
                    }

                    @Override
                    public void onLoginSuccess(short loginType, int redirectTimeMillis) {
                        Logger.d("ab-engine", "ABConnectivityService ---> LoginListener:onLoginSuccess()", Logger.GENERAL_LOG);

                        // A reported login success counts only if this check finds connectivity.
                        // Otherwise it takes the same path as a login error.
                        ConnectivityResponse connectivityResponse = DradalorConnectivityChecker.isConnectivityAvailable();

                        if (connectivityResponse.isConnectivityAvailable()) {
                            internalStatus = CONNECTIVITY_STATUS_WIFI;
                            wifiState = WIFI_ENABLED_AUTHENTICATED;
                            connectedNetwork = candidateNetworkFinal; //save the connected network descriptor
                        }
                        else {
                            Logger.e("ab-engine", "ABConnectivityService ---> LoginListener:onLoginSuccess() NO CONNECTIVITY DETECTED -> LOGIN ERROR", Logger.GENERAL_LOG);
                            //LOGIN ERROR
                            internalStatus = CONNECTIVITY_NO_WIFI;
                            wifiState = WIFI_ENABLED_DISCONNECTED;
                            connectedNetwork = null; //reset the connected network descriptor
                        }

                        processState();
                    }

                    @Override
                    public void onLoginError(int errorCode, String errorMessage) {
                            Logger.e("ab-engine", "ABConnectivityService ---> LoginListener:onLoginError()", Logger.GENERAL_LOG);

                            // Trace after a failure: the next processState pass finds NO_WIFI. If
                            // the stored scan list still holds a Dradalor network, the pass picks
                            // it and starts a new login at once. That sets AUTHENTICATING, so the
                            // later DISCONNECTED branch in the same pass is not taken.
                            internalStatus = CONNECTIVITY_NO_WIFI;
                            wifiState = WIFI_ENABLED_DISCONNECTED;
                            connectedNetwork = null; //reset the connected network descriptor

                            processState();
                        }
                    }));

                wifiProviderThread.start();
            }
            else {
                Logger.d("ab-engine", "ABConnectivityService startWiFiLogin --> AVOID WIFI LOGIN ALREADY STARTED wifiState = "
                        + wifiState, Logger.DEBUG_LOG);
            }
        }

    }

    private void startWiFiLogout() {

        Logger.d("ab-engine", "ABConnectivityService ---> startWiFiLogout()", Logger.GENERAL_LOG);

        // Logout runs only when a Dradalor network was recorded by a successful login. Otherwise
        // this method does nothing.
        if (connectedNetwork != null) {

            if (ABDBManager.getInstance(mContext).isDradalorWiFiNetwork(connectedNetwork.getType())) {

                // The logout thread gets the recorded network descriptor rather than just its
                // SSID.
                Thread wifiProviderThread = new Thread(new DradalorLogoutRunnable(
                        connectedNetwork, mContext, 3, new LogoutListener() {
                    @Override
                    public void onProcedureStarted() {
                        Logger.d("ab-engine", "ABConnectivityService ---> LogoutListener:onProcedureStarted()", Logger.GENERAL_LOG);
                    }

                    @Override
                    public void onLogoutSuccess() {
                        Logger.d("ab-engine", "ABConnectivityService ---> LogoutListener:onLogoutSuccess()", Logger.GENERAL_LOG);

                        // Success and error clean up the same way, so saved networks come back
                        // whatever the logout result.
                        connectedNetwork = null; //reset the connected network descriptor
                        wifiState = WIFI_ENABLED_DISCONNECTED;

                        reEnableConfiguredNetworks();

                        // When called after onDestroy, this pass sees isRunning false and
                        // broadcasts SERVICE_STOPPED.
                        processState();
                    }

                    @Override
                    public void onLogoutError() {
                        Logger.d("ab-engine", "ABConnectivityService ---> LogoutListener:onLogoutError()", Logger.GENERAL_LOG);

                        connectedNetwork = null; //reset the connected network descriptor
                        wifiState = WIFI_ENABLED_DISCONNECTED;
                        reEnableConfiguredNetworks();

                        processState();
                    }
                }));

                wifiProviderThread.start();
            }
        }
    }


    /***
     * Returns a list of Dradalor candidate networks
     * @param wifiList
     * @return
     */
    private ArrayList<CandidateNetworkDescriptor> evaluateCandidateNetworkList(List<ScanResult> wifiList) {
        //use the scan results to scan the DB and identify a candidate network

        ArrayList<CandidateNetworkDescriptor> candidateNetworkList = new ArrayList<CandidateNetworkDescriptor>();

        for (ScanResult sr : wifiList) {

            //try to find the SSID in the Dradalor db
            SSIDDescriptor scanResultSSIDDescr = new SSIDDescriptor(sr.SSID);
            // The BSSID is kept so the descriptor refers to the specific access point that was
            // seen.
            scanResultSSIDDescr.setBssid(sr.BSSID);

            if ((scanResultSSIDDescr.getSsid() != null) && (scanResultSSIDDescr.getSsid().length() > 0)) {
                if (ABDBManager.getInstance(mContext).isDradalorWiFiNetwork(scanResultSSIDDescr.getSsid())) {
                    // Type is set to the SSID itself; startWiFiLogin looks this value up again in
                    // the Dradalor database.
                    scanResultSSIDDescr.setType(scanResultSSIDDescr.getSsid());
                    // The scan level in dBm becomes the candidate's RSSI used for selection.
                    candidateNetworkList.add(new CandidateNetworkDescriptor(scanResultSSIDDescr, sr.level));
                }
            }
        }

        return candidateNetworkList;
    }


    /***
     * Local Network Selection Algorithm among Dradalor Networks
     * @param candidateNetworkList Candidate Dradalor Networks
     * @return Candidate Network
     */
    private CandidateNetworkDescriptor localNetworkSelection(final ArrayList<CandidateNetworkDescriptor> candidateNetworkList) {
        // Stays null for a null or empty list, or when an exception is caught below.
        CandidateNetworkDescriptor connectionDescriptor = null;

        try {
            Logger.d("ab-engine", "ABConnectivityService ---> Local Network Selection", Logger.DEBUG_LOG);

            if (candidateNetworkList != null) {
                if (candidateNetworkList.size() > 0) {

                    // Sorts strongest first: RSSI -60 and -45 order as -45, -60, so the -45
                    // network is chosen. Collections.sort is stable, so candidates with equal RSSI
                    // keep their scan order.
                    Collections.sort(candidateNetworkList, new Comparator<CandidateNetworkDescriptor>() {
                        @Override
                        public int compare(CandidateNetworkDescriptor lhs, CandidateNetworkDescriptor rhs) {
                            return (lhs.getRssi() > rhs.getRssi() ? -1 : (lhs.getRssi() < rhs.getRssi() ? 1 : 0));
                        }
                    });

                    connectionDescriptor = candidateNetworkList.get(0);
                    Logger.d("ab-engine", "ABConnectivityService ---> Candidate Network: "
                            + connectionDescriptor.getSsid() + "(" + connectionDescriptor.getRssi() + ")", Logger.DEBUG_LOG);
                }

            }
        }
        catch(Exception e) {
            Logger.e("ab-engine", "ABConnectivityService ---> Error Detecting Candidate Network Locally: " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
            connectionDescriptor = null;
        }

        return connectionDescriptor;
    }
	
	private void registerWiFiEventsFilter() {
        if(mWiFiDataConnReceiver == null) {
            // One receiver takes all WiFi and supplicant events. The scan results action is what
            // feeds mScanResultList.
            IntentFilter intfil = new IntentFilter();
            intfil.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intfil.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            intfil.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intfil.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            intfil.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
            intfil.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mWiFiDataConnReceiver = new WiFiNetworkChangesReceiver();
            registerReceiver(mWiFiDataConnReceiver, intfil);
        }
    }

    // To handle Wi-Fi and Supplicant events
    public class WiFiNetworkChangesReceiver extends BroadcastReceiver {
        /**
         * Each action is tested with its own if, and an intent carries one action, so at most one
         * branch runs. Each handled branch that changes state ends with processState.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                // Transitional states such as ENABLING or DISABLING fall to the default and become
                // WIFI_UNKNOWN. In INIT, that state makes processInitStatus disable saved networks
                // and disconnect.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLED:  {
                        Logger.d("ab-engine", "WiFiNetworkChangesReceiver stat: WIFI_STATE_DISABLED", Logger.DEBUG_LOG);
                        wifiState = WIFI_DISABLED;
                        break;
                    }
                    case WifiManager.WIFI_STATE_ENABLED: {
                        Logger.d("ab-engine", "WiFiNetworkChangesReceiver stat: WIFI_STATE_ENABLED", Logger.DEBUG_LOG);
                        // WiFi on is treated as disconnected until a CONNECTED network event says
                        // otherwise.
                        wifiState = WIFI_ENABLED_DISCONNECTED;
                        break;
                    }
                    case WifiManager.WIFI_STATE_UNKNOWN: {
                        Logger.d("ab-engine", "WiFiNetworkChangesReceiver stat: WIFI_STATE_UNKNOWN", Logger.DEBUG_LOG);
                        wifiState = WIFI_UNKNOWN;
                        break;
                    }
                    default:
                        Logger.d("ab-engine", "WiFiNetworkChangesReceiver stat: WIFI_STATE_UNKNOWN", Logger.DEBUG_LOG);
                        wifiState = WIFI_UNKNOWN;
                        break;
                }
                processState();
            }

            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // Only the CONNECTED detailed state is acted on; other network states are only
                // logged.
                NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                String st = ni.getDetailedState().name();
                Logger.d("ab-engine", "WiFiNetworkChangesReceiver (NETWORK_STATE_CHANGED_ACTION): network state: "
                        + st, Logger.DEBUG_LOG);

                if (ni.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTED)) {

                    WifiInfo wifiInfo = wm.getConnectionInfo();

                    if ((wifiInfo != null) && (wifiInfo.getSSID() != null)) {
                        // getSSID may wrap the name in double quotes, so quotes are stripped
                        // before the database lookup; the same is done in
                        // checkAssociatingAssociatedNetwork.
                        if (!ABDBManager.getInstance(mContext).isDradalorWiFiNetwork(wifiInfo.getSSID().replace("\"", ""))) {
                            // WIFI_ENABLED_CONNECTED always means a non-Dradalor network here.
                            // Joining a Dradalor network leaves wifiState to the login flow.
                            wifiState = WIFI_ENABLED_CONNECTED;
                            isPrivateNetworkConnected = true;

                            Logger.d("ab-engine", "WiFiNetworkChangesReceiver (NETWORK_STATE_CHANGED_ACTION) network ssid ("
                                    + isPrivateNetworkConnected + "): " + wifiInfo.getSSID(), Logger.DEBUG_LOG);
                        }
                        else {
                            isPrivateNetworkConnected = false;

                            Logger.d("ab-engine", "WiFiNetworkChangesReceiver (NETWORK_STATE_CHANGED_ACTION) network ssid ("
                                    + isPrivateNetworkConnected + "): " + wifiInfo.getSSID(), Logger.DEBUG_LOG);
                        }
                    }

                    // Called on every CONNECTED event, even when no SSID could be read.
                    processState();
                }
            }

            if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                SupplicantState ss = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                Logger.d("ab-engine", "WiFiNetworkChangesReceiver (SUPPLICANT_STATE_CHANGED_ACTION): supplicant state: " + ss.name(), Logger.DEBUG_LOG);

                // Association happens before the connection completes, so saved networks can be
                // disabled before the device finishes joining one of them.
                if (ss.equals(SupplicantState.ASSOCIATING) || ss.equals(SupplicantState.ASSOCIATED)) {
                    checkAssociatingAssociatedNetwork();
                }

                // These idle supplicant states do not change wifiState here. They only trigger a
                // pass so the current fields are re-evaluated.
                if (ss.equals(SupplicantState.DISCONNECTED) ||
                        ss.equals(SupplicantState.DORMANT) ||
                        ss.equals(SupplicantState.INACTIVE)) {
                    processState();
                }
            }

            if (intent.getAction().equals(WifiManager.NETWORK_IDS_CHANGED_ACTION)) {
                Logger.d("ab-engine", "WiFiNetworkChangesReceiver (NETWORK_IDS_CHANGED_ACTION): action " + intent.getAction(), Logger.DEBUG_LOG);
            }

            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Logger.d("ab-engine", "WiFiNetworkChangesReceiver (SCAN_RESULTS_AVAILABLE_ACTION): action " + intent.getAction(), Logger.DEBUG_LOG);
                // The new list replaces the old one; processNoWiFiConnectivityStatus later sorts
                // this object in place.
                mScanResultList = wm.getScanResults();
                processState();
            }
        }
    }

    /**
     * Requires an SSID that is non-empty after stripping quotes. A raw value of two quote
     * characters has length 2 but becomes empty, so it is skipped.
     */
    protected void checkAssociatingAssociatedNetwork() {
        //check if we are associating with a 3rd party network
        if (wm != null) {
            final WifiInfo wifiInfo = wm.getConnectionInfo();
            if ((wifiInfo != null) && (wifiInfo.getSSID() != null) && (wifiInfo.getSSID().length() > 0) && (wifiInfo.getSSID().replace("\"", "").length() > 0)) {

                Logger.d("ab-engine", "ABConnectivityService ---> checkAssociatingAssociatedNetwork():Associating/Associated Network: "
                            + wifiInfo.getSSID(), Logger.DEBUG_LOG);

                    // Association with a non-Dradalor network moves the status to WIFI, which
                    // also skips the disabling below. Networks are disabled only when a Dradalor
                    // network associates outside login or WIFI status.
                    if (!ABDBManager.getInstance(mContext).isDradalorWiFiNetwork(wifiInfo.getSSID().replace("\"", ""))) {
                        internalStatus = CONNECTIVITY_STATUS_WIFI;
                    }

                    if ((internalStatus.equals(CONNECTIVITY_STATUS_WIFI_LOGIN) == false) && (internalStatus.equals(CONNECTIVITY_STATUS_WIFI) == false)) {
                        //hard but reliable way to make sure we don't connect with the 3rd party network as well
                        Logger.d("ab-engine", "ABConnectivityService ---> checkAssociatingAssociatedNetwork():Disabling Networks ...", Logger.DEBUG_LOG);
                        disableConfiguredNetworks();
                    }
            }
        }
    }

    private void disableConfiguredNetworks()
    {
        // A second call returns at once until reEnableConfiguredNetworks clears the flag.
        if (isNetworkDisabled == false) {

            Logger.d("ab-engine", "ABConnectivityService: Disabling already configured networks ...", Logger.GENERAL_LOG);

            try
            {
                if(wm != null)
                {
                    List<WifiConfiguration> wcl = wm.getConfiguredNetworks();
                    if(wcl != null)
                    {
                        for (WifiConfiguration wc : wcl)
                        {
                            if(wm != null)
                            {
                                // Each disable is saved right away, so the disabled state is
                                // written to the stored configuration, not just the current
                                // session.
                                wm.disableNetwork(wc.networkId);
                                wm.saveConfiguration();
                            }
                        }
                    }
                    // Set even when the list was null. An exception before this line leaves it
                    // false, so the next call retries.
                    isNetworkDisabled = true;
                    wm.pingSupplicant();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void reEnableConfiguredNetworks()
    {
        // Does nothing unless disableConfiguredNetworks ran earlier, so the user's network setup
        // is not touched otherwise.
        if (isNetworkDisabled) {

            Logger.d("ab-engine", "ABConnectivityService: Re-Enabling already configured networks ...", Logger.GENERAL_LOG);

            try
            {
                if(wm != null)
                {
                    List<WifiConfiguration> wcl = wm.getConfiguredNetworks();
                    if(wcl != null)
                    {
                        for (WifiConfiguration wc : wcl)
                        {
                            if(wm != null)
                            {
                                // The second argument is the platform's disableOthers flag, so
                                // each call also asks to disable every other saved network.
                                wm.enableNetwork(wc.networkId, true);
                                Logger.d("ab-engine", "ABConnectivityService: reEnableConfiguredNetworks " + wc.SSID, Logger.DEBUG_LOG);
                            }
                        }
                    }
                    // The flag is cleared before WiFi is toggled. The WIFI_STATE_CHANGED
                    // broadcasts this produces reach processState, which may disable networks
                    // again if a Dradalor network is still seen.
                    isNetworkDisabled = false;
                    // Turning WiFi off and on, then reconnecting, makes the device pick among the
                    // saved networks again.
                    wm.setWifiEnabled(false);
                    wm.setWifiEnabled(true);
                    wm.reconnect();
                    wm.pingSupplicant();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void broadcastConnectivityStateIntent() {
        // The extras are collected in a Bundle and sent as a normal broadcast to any NEW_STATE
        // receiver.
        final Intent newStateIntent = new Intent(NEW_STATE);
        final Bundle bundle = new Bundle();
        bundle.putString(CURRENT_WIFI_STATUS_EXTRA, wifiState);
        // The SSID is added only when authenticated with a recorded network, so a partial login
        // never reports one.
        if (wifiState.equals(WIFI_ENABLED_AUTHENTICATED) && (connectedNetwork != null)) {
            bundle.putString(CURRENT_SSID_EXTRA, connectedNetwork.getSsid());
        }

        // In the connected state, the private flag is always included, and an SSID is added only
        // if one is recorded.
        if (wifiState.equals(WIFI_ENABLED_CONNECTED)) {
            bundle.putBoolean(PRIVATE_NETWORK, isPrivateNetworkConnected);
            if (connectedNetwork != null) {
                bundle.putString(CURRENT_SSID_EXTRA, connectedNetwork.getSsid());
            }
        }
        // Mobile status is added in every state broadcast.
        bundle.putString(CURRENT_MOBILE_STATUS_EXTRA, mobileState);
        newStateIntent.putExtras(bundle);
        sendBroadcast(newStateIntent);
    }

    public class MainServiceCommandBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.d("ab-engine","MainServiceCommandBroadcastReceiver ---> Received Intent Action: " + intent.getAction(), Logger.DEBUG_LOG);
            if (intent.getAction().equals(CONN_SERVICE_COMMAND_ACTION)) {
                Bundle bundle = intent.getExtras();
                // Only the update_status command is handled. Any other command, or none, is ignored.
                String command = (bundle != null) ? bundle.getString(COMMAND_VALUE_EXTRA) : null;

                // Answers with the current fields without running processState, so a status
                // request never changes state.
                if ((command != null) && command.equals(UPDATE_STATUS_REQUEST_EXTRA)) {
                    broadcastConnectivityStateIntent();
                }

            }
        }
    }

}
