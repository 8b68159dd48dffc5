/*
 * Drives a login to an open Wi-Fi network by the given SSID, leaving the credential check and the
 * actual login to subclasses. startWiFiLoginProcedure() loops over attempts:
 * verifyUserCredential(), then associateWiFiNetwork(), then loginProcedure(), each producing a
 * coded LoginResultDescriptor. associateWiFiNetwork() reuses a live association, or finds or adds
 * an open configuration, enables it, and if no IP is present yet waits on this object up to 20
 * seconds. NewWifiStateBroadcastReceiver wakes that wait. The fields netId, correct_associated,
 * old_assoc_state and isReceiverRegistered carry state between association, the receiver and the
 * retry loop, and are touched under this instance's lock.
 */
package com.dradalor.airbi.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dradalor.airbi.util.Logger;

import java.util.List;

public abstract class WiFiNetworkLogin 
{
	
	/**
	 * Login OK Constants
	 */
	public static final short AUT_LOGIN_SUCCESS		= 50;
	public static final short ALREADY_CONNECTED		= 70;
	public static final short LOGIN_SUCCESS			= 100;

	/**
	 * Gateway WISPr Errors
	 */
	public static final short UNKNOWN_ERROR			= 300;
	public static final short INVALID_QUERYSTRING		= 301;
	public static final short EMPTY_CREDENTIALS	= 302;
	public static final short ALREADY_LOGGED_OUT	= 303;
	public static final short PROCEDURE_ERROR		= 304;
	public static final short LOCATION_DENYED		= 305;
	public static final short ACCOUNT_NOT_ACTIVE	= 307;
	public static final short ACCESS_FAILURE		= 306;
	public static final short ZERO_TIME				= 308;
	public static final short UNAUTHORIZED			= 309;
	
	
	/*
	 * Gateway Errors
	 */
	
	public static final short GW_AUTHENTICATION_TIMED_OUT	= 511;
	public static final short GW_AUTHENTICATION_FAILED		= 512;
	
	
	/**
	 * Local Procedure Errors
	 */
	
	// Errore del Processo di Login
	public static final short LOGIN_FAILURE			= 60;
	public static final short ILLEGAL_CREDENTIALS	= 5210;
	public static final short CONTACTING_WEB_SERVICE= 5211;
	
	// Errori sulla Connessione Wi-Fi
	public static final short INTERFACE_NOT_FOUND	= 519;
	public static final short ERROR_SETTING_PROFILE	= 520;
	public static final short INTERFACE_CONNECTION_ERROR	= 521;
	public static final short NO_CONNECTION		= 522;
	public static final short WRONG_WIFI_NETWORK		= 523;
	public static final short WRONG_WIFI_NETWORK_NO_CONNECTION		= 524;
	
	// Errori sulle connessioni Internet
	public static final short UNABLE_TO_REDIRECT	= 525;
	public static final short HTTP_CONNECTION_FAILED= 526;
	public static final short LOCATION_NOT_FOUND	= 527;
	public static final short LOCATION_CORRUPTED	= 528;
	public static final short GENERIC_OR_TIMED_OUT	= 529;
					
	
	
	/**
	 * Variables 
	 */
	protected Context mContext = null;
	protected ConnectivityManager cm = null;
	protected WifiManager wm = null;
	protected String ssid = null;
	/**
	 * Set by associateWiFiNetwork() or by the receiver; the retry loop reads it to choose between
	 * reporting INTERFACE_CONNECTION_ERROR and calling loginProcedure().
	 */
	protected boolean correct_associated = false;
	/**
	 * old_assoc_state is true only when the device was already on the SSID with an IP, and it
	 * keeps the failure cleanup from dropping that network.
	 */
	protected boolean old_assoc_state, isReceiverRegistered = false;
	/**
	 * netId of -1 means no configuration was found or added; associateWiFiNetwork() resets both
	 * values on each call.
	 */
	protected int highestPriority, netId = -1;
	protected int attemptLimit = 3;
	
	private LoginListener listener;
	
	
	/**
	 * The context must be non-null, since both system services are fetched from it here.
	 */
	public WiFiNetworkLogin(String ssid, Context context, int attemptLimit, LoginListener listener)
	{
		this.cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mContext = context;
		this.ssid = ssid;
		this.attemptLimit = attemptLimit;
		this.listener = listener;
	}
	
	/**
	 * Only AUT_LOGIN_SUCCESS or LOGIN_SUCCESS ends the loop with success. Every other result,
	 * including a null one, is retried; a null last result is reported as GENERIC_OR_TIMED_OUT.
	 */
	protected void startWiFiLoginProcedure() 
	{
		try 
		{
			if(listener != null)
				listener.onProcedureStarted();
			
			// Declared outside the loop so the last attempt's result is still there for the error
			// report after the loop ends.
			LoginResultDescriptor lrd = null;
			attemptLimit = 3;
			int attempt = 0;
			
			while(attempt < attemptLimit)
			{
				++attempt;
				
				Logger.d("ab-engine", "WiFiNetworkLogin: Login Procedure Attempt: "	+ attempt , Logger.GENERAL_LOG);
				Logger.d("ab-engine", "WiFiNetworkLogin: networkPreference: " + cm.getNetworkPreference(), Logger.GENERAL_LOG);
				Logger.d("ab-engine", "WiFiNetworkLogin: SSID: "	+ ssid  , Logger.GENERAL_LOG);
				
				
				// When the credential check fails, that attempt never touches Wi-Fi.
				if(!verifyUserCredential())
				{
					lrd = new LoginResultDescriptor(ILLEGAL_CREDENTIALS, "ILLEGAL_CREDENTIALS");
					
				} else 
				{
					associateWiFiNetwork();
					
					if (!correct_associated)
					{
						Logger.e("ab-engine", "WiFiNetworkLogin: Login Error ! Unable to correctly associate to the Ssid: " + ssid, Logger.GENERAL_LOG);
						lrd = new LoginResultDescriptor(INTERFACE_CONNECTION_ERROR, "INTERFACE_CONNECTION_ERROR");
					
					} else
					{
						Logger.d("ab-engine", "WiFiNetworkLogin: Network Correctly Associated !", Logger.GENERAL_LOG);
						lrd = loginProcedure();
					}
				}
				
				if(lrd == null)
					Logger.e("ab-engine", "WiFiNetworkLogin: LOGIN RESULT OBJ == NULL!", Logger.DEBUG_LOG);
				else
					Logger.d("ab-engine", "WiFiNetworkLogin: LOGIN RESULT " + lrd.getCode(), Logger.DEBUG_LOG);
				
				if(lrd!=null && (lrd.getCode() == AUT_LOGIN_SUCCESS || lrd.getCode() == LOGIN_SUCCESS))
				{
					if(listener != null)
						listener.onLoginSuccess((short)-1, this.netId);
					
					return; // SUCCESS
				} else
				{
					// The pause also follows the final failed attempt, so with 3 attempts a failed
					// run spends 3 × 2000 ms = 6 s sleeping.
					Thread.sleep(2000);
				}
			} // End while
		
		if(lrd == null)
			lrd = new LoginResultDescriptor(GENERIC_OR_TIMED_OUT, "GENERIC_OR_TIMED_OUT");
		
		Logger.e("ab-engine", "WiFiNetworkLogin: login procedure error: " + lrd.getMsg(), Logger.GENERAL_LOG);
		
		// If the network was not already associated before this procedure ...
		if(!old_assoc_state && netId > -1)
		{
			// Disabling by id keeps the system from rejoining this open network after the login
			// failed.
			wm.disableNetwork(netId);
			wm.disconnect();
		}
		
		if(listener != null)
			listener.onLoginError(lrd.getCode(), lrd.getMsg());
	
		
		} catch (Exception e) 
		{
					// An exception ends the procedure, and the listener is told of a LOGIN_FAILURE.
					Logger.e("ab-engine", "GenericWISPRWifiLoginThread: " +
							"login procedure exception ! " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
					if(listener != null)
						listener.onLoginError(LOGIN_FAILURE, "LOGIN_FAILURE");
		}
	}
				
	/**
	 *  Association Procedure
	 */
	
	protected void associateWiFiNetwork() 
	{
			try
			{
				// Reset on every call, so old_assoc_state and netId describe only the latest
				// attempt's association.
				netId = -1;
				highestPriority = -1;
				old_assoc_state = false;
				correct_associated = false;

				WifiInfo wi = wm.getConnectionInfo();

				// WifiInfo reports the SSID in quotes, so they are stripped before comparing. An
				// IP of 0 means no address yet, which counts as not associated.
				if (wi != null && wi.getSSID()!= null && 
						wi.getSSID().length() > 0 && 
						wi.getSSID().replace("\"", "").equals(ssid) && wi.getIpAddress() != 0) 
				{
					correct_associated = true;
					old_assoc_state = true;

					Logger.d("ab-engine", "WiFiNetworkLogin ---> Network Already Associated !", Logger.GENERAL_LOG);

				} else
				{
					List<WifiConfiguration> wcl = wm.getConfiguredNetworks();

					// A null list throws here; the outer catch swallows it, leaving
					// correct_associated false.
					for (WifiConfiguration wc : wcl)
					{
						// Only configurations without key management match; if several match, the
						// last one in the list wins.
						if (wc.SSID != null && wc.SSID.equals("\"" + ssid + "\"") 
								&& !wc.allowedKeyManagement.isEmpty() 
								&& wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
						{
							netId = wc.networkId;

							Logger.d("ab-engine", "WiFiNetworkLogin ---> " +
									"WifiConfiguration.KeyMgmt.NONE, netId: " + netId, Logger.DEBUG_LOG);
						}
						// Tracks the highest priority of all configurations, matching or not. For
						// example, priorities 3 and 7 make a newly added configuration get 8.
						if (wc.priority > highestPriority)
							highestPriority = wc.priority;
					} // End for

					NewWifiStateBroadcastReceiver nwsBr = new NewWifiStateBroadcastReceiver();
					
					nwsBr.intentCount = 0;

					// The receiver is registered and the network enabled while this lock is held,
					// so onReceive, which takes the same lock, cannot notify before wait() has
					// started; wait() releases the lock while blocking.
					synchronized (this)	
					{
						try 
						{
							// Guards against registering a second receiver when an earlier
							// registration was never undone.
							if (!isReceiverRegistered) 
							{
								mContext.registerReceiver(nwsBr, new IntentFilter(
										WifiManager.NETWORK_STATE_CHANGED_ACTION));

								isReceiverRegistered = true;
							}
						} catch (Exception e)
						{
							Logger.e("ab-engine", "WiFiNetworkLogin ---> " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
						}

						if (netId > -1)
						{
							// The true argument asks the system to disable the other configured
							// networks, so it connects to this one.
							boolean res = wm.enableNetwork(netId, true);

							Logger.d("ab-engine", "WiFiNetworkLogin: netId > -1: netId = " + netId, Logger.DEBUG_LOG);
							Logger.d("ab-engine", "WiFiNetworkLogin: enableNetwork result: " + res, Logger.DEBUG_LOG);
						} else
						{
							WifiConfiguration wc = new WifiConfiguration();
							wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
							wc.SSID = "\"" + ssid + "\"";
							wc.priority = highestPriority + 1;

							netId = wm.addNetwork(wc);
							
							Logger.d("ab-engine", "WiFiNetworkLogin: enableNetwork: " + wm.enableNetwork(netId, true), Logger.DEBUG_LOG);
						}

						// Right after enabling, the connection may already be up; if so there is
						// no need to wait for broadcasts.
						WifiInfo wi1 = wm.getConnectionInfo();
						
						if (wi1 != null && wi1.getSSID()!= null && 
								wi1.getSSID().length() > 0 && 
								wi1.getSSID().replace("\"", "").equals(ssid) && wi1.getIpAddress() != 0) 
						{
							correct_associated = true;

							Logger.d("ab-engine", "WiFiNetworkLogin: correct_associated = true\n", Logger.GENERAL_LOG);
							
							nwsBr.registered = false;
							
							try { mContext.unregisterReceiver(nwsBr); } catch(Exception e) 
							{
								Logger.e("ab-engine", "WiFiNetworkLogin ---> " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
							}
							
							isReceiverRegistered = false;
						} else
						{
							// After reconnect(), the thread waits up to 20 seconds. It wakes on a
							// notify from the receiver or on the timeout, and correct_associated
							// then tells which of the two happened.
							wm.reconnect();
							Logger.d("ab-engine", 
									"WiFiNetworkLogin ---> reconnect\n", Logger.GENERAL_LOG);

							try 
							{
								// Set a 20 seconds timeout
								wait(20000);
								// The receiver is unregistered whether the wait ended by notify or
								// by timeout.
								try { mContext.unregisterReceiver(nwsBr); } catch(Exception e) 
								{
									Logger.e("ab-engine", "WiFiNetworkLogin ---> " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
								}
								isReceiverRegistered = false;
								Logger.d("ab-engine", "WiFiNetworkLogin: wake after association\n", Logger.GENERAL_LOG);
							} catch (InterruptedException e) 
							{
								Logger.e("ab-engine", "WiFiNetworkLogin ---> " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
								try { mContext.unregisterReceiver(nwsBr); } catch(Exception e1) 
								{
									Logger.e("ab-engine", "WiFiNetworkLogin ---> " + e1.getLocalizedMessage(), Logger.GENERAL_LOG);
								}
								isReceiverRegistered = false;
							}
						} // End-if-else

					} // End synchronized (this)
				} // End if-else
			} catch (Exception e) 
			{
				// Any failure during association lands here with correct_associated still false
				// from the reset above, so the caller reports INTERFACE_CONNECTION_ERROR.
				Logger.e("ab-engine", 
						"WiFiNetworkLogin ---> " + e.getLocalizedMessage(), Logger.GENERAL_LOG);
			}
	}

		
		
	/**
	 * Inner receiver tied to the waiting login instance; every broadcast rechecks the connection
	 * under that instance's lock.
	 */
	class NewWifiStateBroadcastReceiver extends BroadcastReceiver
	{
		
		public int intentCount = 0;
		public boolean registered = false;
		
		public void onReceive(Context context, Intent intent) 
		{
			Logger.d("ab-engine", "NewWifiStateBroadcastReceiver Intent: " + intent, Logger.DEBUG_LOG);

			synchronized (WiFiNetworkLogin.this) 
			{
				WifiInfo wi = wm.getConnectionInfo();
				
				if(wi!=null){
					Logger.d("ab-engine",
							"NewWifiStateBroadcastReceiver: " + wi.getSSID() + "/" + 
									wi.getIpAddress()+"/"+ssid, Logger.DEBUG_LOG);
				} else {
					Logger.w("ab-engine", 
							"NewWifiStateBroadcastReceiver: wi NULL !", Logger.GENERAL_LOG);
				}

				if (wi!= null && wi.getSSID()!= null && 
						wi.getSSID().length() > 0 && 
						wi.getSSID().replace("\"", "").equals(ssid) && 
						wi.getIpAddress() != 0)
				{
					// Set here as well, so the thread waking from wait() sees the association as
					// done.
					correct_associated = true;
					WiFiNetworkLogin.this.notify();
					
				} else if (intentCount++ > 10) 
				{
					WiFiNetworkLogin.this.notify();
				}
			} // End synchronized
		}
	}

	/**
	 * Runs only after a correct association. A null result, or any code other than the two success
	 * codes, is retried.
	 */
	protected abstract LoginResultDescriptor loginProcedure();
	
	/**
	 * A false result records ILLEGAL_CREDENTIALS for that attempt and skips association.
	 */
	protected abstract boolean verifyUserCredential();
	
}
