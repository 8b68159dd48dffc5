package com.dradalor.airbi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.dradalor.airbi.applications.ABConnectivityDolomitiARAppService;
import com.dradalor.airbi.descriptors.NotificationDescriptor;
import com.dradalor.airbi.descriptors.NotificationMsgDescriptor;
import com.dradalor.airbi.descriptors.PushCallbackDescriptor;
import com.dradalor.airbi.descriptors.UserAccount;
import com.dradalor.airbi.rest.RESTRequest;
import com.dradalor.airbi.rest.RESTRequestExecutor;
import com.dradalor.airbi.rest.RESTResponse;
import com.dradalor.airbi.rest.RESTServiceException;
import com.dradalor.airbi.storage.ABDBManager;
import com.dradalor.airbi.util.Logger;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the library for the host app. A singleton on the application context that
 * starts and stops the connectivity service, keeps the device account (and the unique code still
 * waiting for one), and handles push notifications: registration of the "notification user",
 * delivery callbacks and hand-over of each message to the app's listeners.
 *
 * It is called from the main thread, the service's timer, the login thread and the push worker,
 * so its state is guarded.
 */
public class ABEngine {

	/**
	 * Server addresses and the push sender id are settings: the host app (or a test) may point them
	 * elsewhere before the engine is used.
	 */
	public static String ACCOUNT_SERVICE_URL 		= "https://account-service.example/AccountService/checkAndCreate";
	public static String PUSH_REGISTRATION_URL 		= "https://push-service.example/PushService/registerNotificationUser";
	public static String PUSH_DELETION_URL 			= "https://push-service.example/PushService/deleteNotificationUser";
	public static String PUSH_CALLBACK_URL 			= "https://push-service.example/PushService/pushCallback";
	public static String GCM_SENDER_ID 				= "YOUR_GCM_SENDER_ID";

	/**
	 * The per-app subclass of ABConnectivityService that this app runs.
	 */
	private static final Class<? extends ABConnectivityService> AB_SERVICE_CLASS = ABConnectivityDolomitiARAppService.class;

	// Preferences holding the device account and the registered push token
	private static final String ENGINE_PREFERENCES 	= "com.dradalor.airbi.engine.preferences";
	private static final String PREFS_USERNAME 		= "username";
	private static final String PREFS_PASSWORD 		= "password";
	private static final String PREFS_UNIQUE_CODE 	= "unique_code";
	private static final String PREFS_PUSH_TOKEN 	= "push_token";

	private static ABEngine instance = null;

	// Application context
	private Context mContext = null;

	private UserAccount userAccount 					= null;
	private String pendingUniqueCode 					= null;
	private HashMap<String, String> pendingAdditionalInfo = null;
	private NotificationDescriptor notificationDescriptor = null;

	/**
	 * Set when the service was started and cleared when it is stopped through this engine.
	 */
	private volatile boolean serviceStarted = false;

	private final CopyOnWriteArrayList<ABPushNotificationListener> pushListeners = new CopyOnWriteArrayList<ABPushNotificationListener>();

	// Serialises account creation between the service's timer and the login thread
	private final Object accountCreationLock = new Object();

	private ABEngine(Context context) {
		this.mContext = context.getApplicationContext();
	}

	public static synchronized ABEngine getInstance(Context context) {
		if (instance == null) {
			instance = new ABEngine(context);
		}
		return instance;
	}

	/**
	 * Fills the SSID whitelist and restores the saved account.
	 * 
	 * @return 0 on success
	 */
	public int init() {
		Logger.d("ab-engine", "ABEngine init()", Logger.GENERAL_LOG);

		ABDBManager.getInstance(mContext).init();

		SharedPreferences prefs = mContext.getSharedPreferences(ENGINE_PREFERENCES, Context.MODE_PRIVATE);
		String username = prefs.getString(PREFS_USERNAME, null);
		String password = prefs.getString(PREFS_PASSWORD, null);
		if (username != null && password != null) {
			setUserAccount(new UserAccount(username, password, getAppName(), prefs.getString(PREFS_UNIQUE_CODE, null)));
		}

		return 0;
	}

	/**
	 * Drops the app's push listeners. The engine itself stays usable for the service and the push
	 * receiver.
	 */
	public void release() {
		Logger.d("ab-engine", "ABEngine release()", Logger.GENERAL_LOG);
		pushListeners.clear();
	}

	// BEGIN connectivity service

	/**
	 * Starts the connectivity service. Without an account, uniqueCode and additionalInfo are kept
	 * for the account creation that the service runs.
	 */
	public void startABWiFiService(String uniqueCode, HashMap<String, String> additionalInfo, NotificationDescriptor notificationDescriptor) {
		Logger.d("ab-engine", "ABEngine startABWiFiService()", Logger.GENERAL_LOG);

		synchronized (this) {
			this.notificationDescriptor = notificationDescriptor;
			if (userAccount == null) {
				pendingUniqueCode = uniqueCode;
				pendingAdditionalInfo = additionalInfo;
			}
		}

		ComponentName service = mContext.startService(new Intent(mContext, AB_SERVICE_CLASS));
		serviceStarted = (service != null);
	}

	public void stopABConnectivityService() {
		Logger.d("ab-engine", "ABEngine stopABConnectivityService()", Logger.GENERAL_LOG);

		mContext.stopService(new Intent(mContext, AB_SERVICE_CLASS));
		serviceStarted = false;
	}

	public boolean isEngineRunning() {
		return serviceStarted;
	}

	public synchronized NotificationDescriptor getNotificationDescriptor() {
		return notificationDescriptor;
	}

	// END connectivity service

	// BEGIN account

	public synchronized UserAccount getUserAccount() {
		return userAccount;
	}

	public synchronized void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	public synchronized String getPendingUniqueCode() {
		return pendingUniqueCode;
	}

	public synchronized void setPendingUniqueCode(String pendingUniqueCode) {
		this.pendingUniqueCode = pendingUniqueCode;
	}

	public synchronized HashMap<String, String> getPendingAdditionalInfo() {
		return pendingAdditionalInfo;
	}

	public synchronized void setPendingAdditionalInfo(HashMap<String, String> pendingAdditionalInfo) {
		this.pendingAdditionalInfo = pendingAdditionalInfo;
	}

	/**
	 * Asks the account server for the account of uniqueCode, which the server creates if it does
	 * not exist yet. Blocks until the server answers.
	 * 
	 * @return the account answered, or null on any failure or an answer without credentials
	 */
	public UserAccount checkAndCreateNewUserAccountSync(String uniqueCode, HashMap<String, String> additionalInfo) {
		synchronized (accountCreationLock) {
			// The other caller may have got the account for this code while this one waited.
			UserAccount current = getUserAccount();
			if (current != null && uniqueCode != null && uniqueCode.equals(current.getUnique_code())) {
				return current;
			}

			try {
				Gson gson = new Gson();
				UserAccount request = new UserAccount(null, getAppName(), uniqueCode, additionalInfo);

				RESTResponse response = postJson(ACCOUNT_SERVICE_URL, gson.toJson(request));

				UserAccount account = gson.fromJson(response.getBody(), UserAccount.class);
				if (account == null || account.getUsername() == null || account.getPassword() == null) {
					Logger.e("ab-engine", "ABEngine checkAndCreateNewUserAccountSync() no account in answer", Logger.GENERAL_LOG);
					return null;
				}
				return account;

			} catch (Exception e) {
				Logger.e("ab-engine", "ABEngine checkAndCreateNewUserAccountSync() Exception: " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
				return null;
			}
		}
	}

	/**
	 * Saves the credentials, which init() restores on later runs.
	 */
	public void saveUserCredential(String username, String password, String uniqueCode) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(ENGINE_PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(PREFS_USERNAME, username);
		editor.putString(PREFS_PASSWORD, password);
		editor.putString(PREFS_UNIQUE_CODE, uniqueCode);
		editor.commit();
	}

	// END account

	// BEGIN push notifications

	/**
	 * Gets the push token and registers the notification user on the push server, on a worker
	 * thread.
	 */
	public void enablePushNotification() {
		new Thread(new Runnable() {
			public void run() {
				registerNotificationUser();
			}
		}, "ab-engine-push").start();
	}

	/**
	 * Drops this device's registration on the push server and the stored token.
	 * 
	 * @param registerAgain
	 *            true registers again with the current token afterwards (used on a token
	 *            refresh)
	 */
	public void deleteNotificationUser(boolean registerAgain) {
		SharedPreferences prefs = mContext.getSharedPreferences(ENGINE_PREFERENCES, Context.MODE_PRIVATE);
		String token = prefs.getString(PREFS_PUSH_TOKEN, null);

		if (token != null) {
			try {
				postJson(PUSH_DELETION_URL, new Gson().toJson(notificationUser(token)));
				prefs.edit().remove(PREFS_PUSH_TOKEN).commit();
				Logger.d("ab-engine", "ABEngine notification user deleted", Logger.GENERAL_LOG);
			} catch (Exception e) {
				Logger.e("ab-engine", "ABEngine deleteNotificationUser() Exception: " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
			}
		}

		if (registerAgain) {
			registerNotificationUser();
		}
	}

	public void registerPushNotificationListener(ABPushNotificationListener listener) {
		pushListeners.addIfAbsent(listener);
	}

	/**
	 * Hands msg to every registered listener on the main thread.
	 */
	public void notifyPushNotificationMessage(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (ABPushNotificationListener listener : pushListeners) {
					listener.onReceiveNewPushNotificationMessage(msg);
				}
			}
		});
	}

	/**
	 * Tells the push server that the message arrived. Blocks until the server answers; a failure
	 * is only logged.
	 */
	public void sendPushCallBackToServer(NotificationMsgDescriptor notificationMsgDescriptor) {
		try {
			UserAccount account = getUserAccount();
			PushCallbackDescriptor callback = new PushCallbackDescriptor(notificationMsgDescriptor.getMsg_id(),
					(account != null) ? account.getUsername() : null, getAppName(), System.currentTimeMillis());

			postJson(PUSH_CALLBACK_URL, new Gson().toJson(callback));

		} catch (Exception e) {
			Logger.e("ab-engine", "ABEngine sendPushCallBackToServer() Exception: " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
		}
	}

	private void registerNotificationUser() {
		try {
			String token = InstanceID.getInstance(mContext).getToken(GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);

			postJson(PUSH_REGISTRATION_URL, new Gson().toJson(notificationUser(token)));

			mContext.getSharedPreferences(ENGINE_PREFERENCES, Context.MODE_PRIVATE).edit().putString(PREFS_PUSH_TOKEN, token).commit();
			Logger.d("ab-engine", "ABEngine notification user registered", Logger.GENERAL_LOG);

		} catch (Exception e) {
			Logger.e("ab-engine", "ABEngine registerNotificationUser() Exception: " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
		}
	}

	/**
	 * The notification user: the push token with the account, or the unique code still waiting for
	 * one, and the app. Null values are left out of the JSON.
	 */
	private HashMap<String, String> notificationUser(String token) {
		HashMap<String, String> user = new HashMap<String, String>();
		UserAccount account = getUserAccount();
		user.put("token", token);
		user.put("user_account", (account != null) ? account.getUsername() : null);
		user.put("unique_code", (account != null) ? account.getUnique_code() : getPendingUniqueCode());
		user.put("app_name", getAppName());
		return user;
	}

	// END push notifications

	private String getAppName() {
		return mContext.getPackageName();
	}

	private static RESTResponse postJson(String url, String json) throws RESTServiceException {
		RESTRequest request = new RESTRequest(url);
		request.isMethodPOST(true);
		request.addParameter("", json);
		return RESTRequestExecutor.completeExecute(request);
	}

}
