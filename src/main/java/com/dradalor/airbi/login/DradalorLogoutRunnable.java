/*
 * Runs one logout round: run() takes the last stored logout URL, or DEFAULT_LOGOUT_URL when none
 * is stored, and sends a single request through RESTRequestExecutor. A null response or an empty
 * body counts as an error, just as a thrown exception does. Each outcome calls
 * disconnectFromWiFi() before the listener callback, so the listener always finds Wi-Fi already
 * dropped. The WifiManager is fetched once in the constructor and shared with
 * disconnectFromWiFi().
 */
package com.dradalor.airbi.login;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.dradalor.airbi.descriptors.CandidateNetworkDescriptor;
import com.dradalor.airbi.rest.RESTRequest;
import com.dradalor.airbi.rest.RESTRequestExecutor;
import com.dradalor.airbi.rest.RESTResponse;
import com.dradalor.airbi.storage.WiFiNetworkPreferencesManager;
import com.dradalor.airbi.util.Logger;

import java.util.List;

/**
 * Requests the logout URL, drops Wi-Fi whether the logout succeeded, failed or threw, then reports
 * the outcome to the listener, which may give the saved networks back.
 */
public class DradalorLogoutRunnable implements Runnable
{

	private Context mContext = null;
	private CandidateNetworkDescriptor connectedNetwork = null;
	private LogoutListener listener = null;
	private int attemptLimit = 1;
	/**
	 * Obtained from the constructor's context; disconnectFromWiFi() uses it on the thread that
	 * calls run().
	 */
	private WifiManager wm = null;
	
	public static final String DEFAULT_LOGOUT_URL = "http://clicklogout.biz";
	
	public DradalorLogoutRunnable(CandidateNetworkDescriptor cnd,
			Context context, int attemptLimit, LogoutListener listener) 
	{
		
		this.mContext = context;
		this.connectedNetwork = cnd;
		this.listener = listener;
		this.attemptLimit = attemptLimit;
		// The context must be non-null, since getSystemService is called on it here.
		this.wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public void run() 
	{
		Logger.d("ab-engine", "DradalorLogoutRunnable ---> run()", Logger.GENERAL_LOG);
		
		try
		{
			String logoutUrl = null;
			
			
			logoutUrl = WiFiNetworkPreferencesManager.getStoredLastLogoutUrl(mContext);
			
			if(logoutUrl == null)
				logoutUrl = DEFAULT_LOGOUT_URL;
			
			RESTRequest req = new RESTRequest(logoutUrl);
					
			RESTResponse resp = RESTRequestExecutor.completeExecute(req);
					
			// A reply whose body has length zero is treated as a failed logout, the same as no
			// reply at all.
			if(resp == null || resp.getBody().length() <= 0)
			{
				Logger.e("ab-engine", "DradalorLogoutRunnable ---> logout response null !",  Logger.GENERAL_LOG);
						
				//Disconnect from Wireless Network after a logout Error
				disconnectFromWiFi();
				
				if(this.listener != null)
					this.listener.onLogoutError();
						
			} else
			{
				//Disconnect from Wireless Network after a succesful logout operation
				disconnectFromWiFi();
				
				if(this.listener != null)
					this.listener.onLogoutSuccess();
			}
		} catch (Exception e) {
				Logger.d("ab-engine", "DradalorLogoutRunnable ---> run()", Logger.GENERAL_LOG);
				
				//Disconnect from Wireless Network after a Error
				disconnectFromWiFi();
				
				if(this.listener != null)
					this.listener.onLogoutError();
			}
	
	}

	
	/**
	 * Disabling each configured network first stops the system from choosing any of them for
	 * automatic reconnection after the disconnect. Exceptions are printed and swallowed, so run()
	 * still reaches its listener callback.
	 */
	private void disconnectFromWiFi()
	{
		try 
		{
			List<WifiConfiguration> wcl = wm.getConfiguredNetworks();
			
			// When the list is null, no network is disabled and only the disconnect is attempted.
			if(wcl != null)
			{
				for(WifiConfiguration wc : wcl)
				{
					wm.disableNetwork(wc.networkId);
				}
			}

			wm.disconnect();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	
	 /*
	  * Getter & Setter
	 */
	public Context getmContext() {
		return mContext;
	}


	public void setmContext(Context mContext) {
		// wm stays bound to the context given to the constructor; it is not fetched again here.
		this.mContext = mContext;
	}


	public CandidateNetworkDescriptor getConnectedNetwork() {
		return connectedNetwork;
	}


	public void setConnectedNetwork(CandidateNetworkDescriptor connectedNetwork) {
		this.connectedNetwork = connectedNetwork;
	}


	public LogoutListener getListener() {
		return listener;
	}


	public void setListener(LogoutListener listener) {
		this.listener = listener;
	}


	public int getAttemptLimit() {
		return attemptLimit;
	}


	public void setAttemptLimit(int attemptLimit) {
		this.attemptLimit = attemptLimit;
	}
	

	
}
