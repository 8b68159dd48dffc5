/*
 * Logs the device into a WiFi network through a remote login service, as a WiFiNetworkLogin
 * variant that can run on a thread. loginProcedure first makes sure ABEngine holds a user account,
 * creating one from the pending unique code if needed, and then checks connectivity; if
 * connectivity is already there, no login is sent. Otherwise
 * retrieveLocationInfoFromRedirectResponse turns the Location header of the check's response into
 * a request descriptor carrying the account's username and password. dradalorLoginProcedure then
 * posts that descriptor and maps the returned code to a LoginResultDescriptor. Missing data, null
 * responses and exceptions end in GENERIC_OR_TIMED_OUT results instead of propagating.
 */
package com.dradalor.airbi.login;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.dradalor.airbi.ABEngine;
import com.dradalor.airbi.descriptors.UserAccount;
import com.dradalor.airbi.rest.RESTRequest;
import com.dradalor.airbi.rest.RESTRequestExecutor;
import com.dradalor.airbi.rest.RESTResponse;
import com.dradalor.airbi.rest.util.ConnectivityResponse;
import com.dradalor.airbi.rest.util.DradalorConnectivityChecker;
import com.dradalor.airbi.storage.WiFiNetworkPreferencesManager;
import com.dradalor.airbi.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class DradalorLoginRunnable extends WiFiNetworkLogin implements Runnable {

	/**
	 * Login service endpoint. It is not final, so it can be reassigned, and dradalorLoginProcedure
	 * reads it on each call.
	 */
	public static String DRADALOR_LOGIN_REQUEST = "https://login-service.example/SmartLoginService/";

	/**
	 * Hands ssid, context, attempt limit and listener to WiFiNetworkLogin; the mContext used below
	 * is inherited from there.
	 */
	public DradalorLoginRunnable(String ssid, Context context, int max_attempt, LoginListener listener) {

		super(ssid, context, max_attempt, listener);	

	}

	/**
	 * Always returns true. The account is obtained or created inside loginProcedure instead of
	 * being checked here.
	 */
	@Override
	protected boolean verifyUserCredential() {

		Logger.d("ab-engine", "DradalorLoginRunnable ---> verifyUserCredential()", Logger.DEBUG_LOG);

		return true;
	}

	/**
	 * With no account and no pending unique code, or a failed account creation, the result is
	 * GENERIC_OR_TIMED_OUT. If connectivity is already present, the result is AUT_LOGIN_SUCCESS
	 * without contacting the login service. Otherwise it is whatever dradalorLoginProcedure
	 * returns, and any exception, including an interrupted sleep, becomes GENERIC_OR_TIMED_OUT.
	 */
	@Override
	protected LoginResultDescriptor loginProcedure() {

		LoginResultDescriptor retDescriptor = null;

		try {

			Logger.d("ab-engine", "DradalorLoginRunnable ---> loginProcedure()", Logger.GENERAL_LOG);

			// The account must exist before the redirect is parsed, because
			// retrieveLocationInfoFromRedirectResponse copies its username and password into the
			// request.
			if(ABEngine.getInstance(mContext).getUserAccount() == null) {
				Logger.w("ab-engine", "DradalorLoginRunnable ---> Account NOT AVAILABLE !", Logger.GENERAL_LOG);
				if(ABEngine.getInstance(mContext).getPendingUniqueCode() == null) {
					Logger.e("ab-engine", "DradalorLoginRunnable ---> Pending Unique Code NOT AVAILABLE !", Logger.GENERAL_LOG);
					return new LoginResultDescriptor(GENERIC_OR_TIMED_OUT, "GENERIC_OR_TIMED_OUT");
				}
				Logger.d("ab-engine", "DradalorLoginRunnable ---> Creating account for Pending Unique Code: " + ABEngine.getInstance(mContext).getPendingUniqueCode() , Logger.GENERAL_LOG);
				String uniqueCode = ABEngine.getInstance(mContext).getPendingUniqueCode();
				HashMap<String, String> additionalInfo = ABEngine.getInstance(mContext).getPendingAdditionalInfo();
				// Synchronous call, so this thread blocks until the account is checked and
				// created; a null reply aborts the login.
				UserAccount userAccountResp = ABEngine.getInstance(mContext).checkAndCreateNewUserAccountSync(uniqueCode, additionalInfo);
				if(userAccountResp == null) return new LoginResultDescriptor(GENERIC_OR_TIMED_OUT, "GENERIC_OR_TIMED_OUT");
				// Installs the new account, clears the pending code and info so later runs skip
				// this branch, and persists the credentials.
				ABEngine.getInstance(mContext).setUserAccount(userAccountResp);
				// no pending uniqueCode active
				ABEngine.getInstance(mContext).setPendingUniqueCode(null);
				ABEngine.getInstance(mContext).setPendingAdditionalInfo(null);
				ABEngine.getInstance(mContext).saveUserCredential(userAccountResp.getUsername(), userAccountResp.getPassword(), userAccountResp.getUnique_code());
				Logger.d("ab-engine", "DradalorLoginRunnable ---> Account Correctly Created and Saved !", Logger.GENERAL_LOG);
			}

			// This first check's result is only logged and never affects the outcome.
			ConnectivityResponse dummyConnectivityResponse = DradalorConnectivityChecker.isConnectivityAvailable();
			Logger.w("ab-engine", "DradalorLoginRunnable ---> dummyConnectivityResponse: " + dummyConnectivityResponse.isConnectivityAvailable(), Logger.DEBUG_LOG);
			// Random pause of 0 to 1999 ms, since nextInt(2000) excludes 2000.
			Thread.sleep((new Random()).nextInt(2000));
			
			// Only this second check decides between skipping the login and posting one, and its
			// response supplies the headers parsed below.
			ConnectivityResponse connectivityResponse = DradalorConnectivityChecker.isConnectivityAvailable();
			
			if(connectivityResponse.isConnectivityAvailable()) {
				Logger.i("ab-engine", "DradalorLoginRunnable ---> Connectivity Available ! Login not required !", Logger.GENERAL_LOG);
				retDescriptor = new LoginResultDescriptor(AUT_LOGIN_SUCCESS, "DradalorWifiLoginThread LOGIN SUCCESS !");	
			} else {

				// A null descriptor means there was no response or no Location header, or an
				// exception occurred while parsing.
				DradalorLoginRequestDescriptor loginReqDescr = retrieveLocationInfoFromRedirectResponse(connectivityResponse.getRestResponse());
				if(loginReqDescr == null) {
					retDescriptor = new LoginResultDescriptor(GENERIC_OR_TIMED_OUT, "GENERIC_OR_TIMED_OUT");
				} else {
					retDescriptor = dradalorLoginProcedure(loginReqDescr);
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
			retDescriptor = new LoginResultDescriptor(GENERIC_OR_TIMED_OUT, "GENERIC_OR_TIMED_OUT");
		}

		return retDescriptor;
	}

	/**
	 * Thread entry point; all the work runs through the inherited startWiFiLoginProcedure.
	 */
	@Override
	public void run() {

		Logger.d("ab-engine", "DradalorLoginRunnable ---> run()", Logger.GENERAL_LOG);

		startWiFiLoginProcedure();

	}

	
	/**
	 * Posts the request descriptor as JSON and converts the service's Code field into a
	 * LoginResultDescriptor. A null response, a null body or a null parse result gives
	 * GENERIC_OR_TIMED_OUT.
	 */
	private LoginResultDescriptor dradalorLoginProcedure(DradalorLoginRequestDescriptor loginReqDescr) {

		LoginResultDescriptor retDescriptor = null;

		try {
			
			Gson gson = new Gson();
			String bodyString = gson.toJson(loginReqDescr);

			RESTRequest loginRequest = new RESTRequest(DRADALOR_LOGIN_REQUEST);
			loginRequest.isMethodPOST(true);
			loginRequest.addParameter("", bodyString);
			
		    RESTResponse loginResponse = RESTRequestExecutor.completeExecute(loginRequest);
		    if(loginResponse == null || loginResponse.getBody() == null) return new LoginResultDescriptor(GENERIC_OR_TIMED_OUT, "GENERIC_OR_TIMED_OUT");
			
		    DradalorLoginResponseDescriptor respDescr = gson.fromJson(loginResponse.getBody(), DradalorLoginResponseDescriptor.class);
		    if(respDescr == null) return new LoginResultDescriptor(GENERIC_OR_TIMED_OUT, "GENERIC_OR_TIMED_OUT");
		
		    // store logout URL
		    if(respDescr.getLogoutURL() != null && respDescr.getLogoutURL().length() > 0) {
				WiFiNetworkPreferencesManager.storeLastLogoutUrl(mContext,respDescr.getLogoutURL());
			} else {
				// Fallback used when LogoutURL is missing or empty. The URL is stored before Code
				// is read, so it is saved even when the login then fails.
				WiFiNetworkPreferencesManager.storeLastLogoutUrl(mContext, "http://logout-portal.example");
			}
		    
		    // Code arrives as a string: "42" parses to 42, while null or "abc" throws and the
		    // catch returns GENERIC_OR_TIMED_OUT.
		    int resCode = Integer.parseInt(respDescr.getCode());
		    
		    // The case labels are constants from the WiFiNetworkLogin hierarchy, and each known
		    // code is returned as itself with a descriptive message.
		    switch(resCode) {
		    case AUT_LOGIN_SUCCESS:
		    	Logger.d("ab-engine", "DradalorLoginRunnable ---> Login AUT: success." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(AUT_LOGIN_SUCCESS, "DradalorWifiLoginThread LOGIN SUCCESS !");		    
		    	break;
		    case LOGIN_FAILURE:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login AUT: access failure, exit. resCode = 60", Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(LOGIN_FAILURE, "DradalorWifiLoginThread ACCESS_FAILURE resCode=60");
		    	break;
		    case ALREADY_CONNECTED:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: already connected, exit." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(ALREADY_CONNECTED, "DradalorWifiLoginThread ALREADY_CONNECTED resCode=70");
		    	break;
		    case LOGIN_SUCCESS:
		    	Logger.d("ab-engine", "DradalorLoginRunnable ---> Login: success." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(LOGIN_SUCCESS, "DradalorWifiLoginThread LOGIN SUCCESS !");
		    	break;
		    case UNKNOWN_ERROR:
		    	Logger.d("ab-engine", "DradalorLoginRunnable ---> Login: unknown error." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(UNKNOWN_ERROR, "DradalorWifiLoginThread UNKNOWN_ERROR resCode=300");
		    	break;
		    case INVALID_QUERYSTRING:
		    	Logger.d("ab-engine", "DradalorLoginRunnable ---> Login: invalid querystring." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(INVALID_QUERYSTRING, "DradalorWifiLoginThread INVALID_QUERYSTRING resCode=301");
		    	break;
		    case EMPTY_CREDENTIALS:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: empty credentials, exit." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(EMPTY_CREDENTIALS, "DradalorWifiLoginThread EMPTY_CREDENTIALS resCode=302");
		    	break;
		    case ALREADY_LOGGED_OUT:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: already logged out." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(ALREADY_LOGGED_OUT, "DradalorWifiLoginThread ALREADY_LOGGED_OUT resCode=303");
		    	break;
		    case PROCEDURE_ERROR:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: already logged out." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(PROCEDURE_ERROR, "DradalorWifiLoginThread PROCEDURE_ERROR resCode=304");
		    	break;
		    case LOCATION_DENYED:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: location denyed, exit." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(LOCATION_DENYED, "DradalorWifiLoginThread LOCATION_DENYED resCode=305");
		    	break;
		    case ACCESS_FAILURE:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: access failure, exit." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(ACCESS_FAILURE, "DradalorWifiLoginThread ACCESS_FAILURE resCode=306");
		    	break;
		    case ACCOUNT_NOT_ACTIVE:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: account not active, exit." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(ACCOUNT_NOT_ACTIVE, "DradalorWifiLoginThread ACCOUNT_NOT_ACTIVE resCode=307");
		    	break;
		    case ZERO_TIME:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: zero time, exit." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(ZERO_TIME, "DradalorWifiLoginThread ZERO_TIME resCode=308");
		    	break;
		    case UNAUTHORIZED:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: unauthorize, exit." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor(UNAUTHORIZED, "DradalorWifiLoginThread UNAUTHORIZED resCode=309");
		    	break;
		    // Unknown codes are offset by 10000 and cast to short, so a code of 42 becomes 10042.
		    // Sums above 32767 wrap around to negative values; for example, 30000 becomes -25536.
		    default:
		    	Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: login failed (code " + resCode + "), exit." , Logger.GENERAL_LOG);
		    	retDescriptor = new LoginResultDescriptor((short) (resCode + 10000), "GENERIC_LOGIN_ERROR resCode: " + resCode);
		    	break;
		    }
		    
		} catch(Exception e) {
			e.printStackTrace();
			retDescriptor = new LoginResultDescriptor(GENERIC_OR_TIMED_OUT, "GENERIC_OR_TIMED_OUT");
		}

		return retDescriptor;
	}


	/**
	 * Builds the login request from the Location header of the connectivity-check response. Header
	 * names are matched case-insensitively; if several match, the last one visited wins and only
	 * its first value is used. Returns null when the response is null, when no Location header
	 * exists, or when anything throws.
	 */
	@SuppressLint("DefaultLocale")
	private DradalorLoginRequestDescriptor retrieveLocationInfoFromRedirectResponse(RESTResponse response) {

		DradalorLoginRequestDescriptor loginReqDescr = null;

		if(response == null) return loginReqDescr;

		String redirectLocationString = null;

		try {

			Map<String, List<String>> headersMap = response.getHeaderFields();
			for(String mapKey : headersMap.keySet()) {
				if(mapKey != null && mapKey.toUpperCase(Locale.ROOT).equals("LOCATION")) redirectLocationString = headersMap.get(mapKey).get(0);
			}

			if(redirectLocationString != null) {

				// Everything after the first "?" is split on "&"; with no "?", indexOf gives -1
				// and the whole string is parsed. For example, "x?a=1&b=2&c" yields "a=1", "b=2"
				// and "c".
				String[] queryStringValues = redirectLocationString.substring(redirectLocationString.indexOf("?") + 1, redirectLocationString.length()).split("&");

				HashMap<String, String> queryStringMap = new HashMap<String, String>();

				for(String value : queryStringValues) {

					if(value.contains("=")) {

						// Only pairs that split into exactly two parts are kept: "a=1" is stored,
						// while "a=" (one part) and "a=1=2" (three) are dropped. Values are kept
						// without URL decoding, and a repeated key keeps its last value.
						String[] valueFields = value.split("=");

						if(valueFields.length == 2) {
							queryStringMap.put(valueFields[0], valueFields[1]);
						}
					}
				}

				// Round-tripping the map through JSON lets Gson fill the descriptor fields whose
				// names match query keys; all other keys are ignored.
				Gson gson = new Gson();
				String keyMapString = gson.toJson(queryStringMap);
				loginReqDescr = gson.fromJson(keyMapString, DradalorLoginRequestDescriptor.class);
				
				// A null account makes the next line throw, and the catch then returns null.
				UserAccount account = ABEngine.getInstance(mContext).getUserAccount();
				loginReqDescr.setUsername(account.getUsername());
				loginReqDescr.setPassword(account.getPassword());
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			loginReqDescr = null;
		}

		return loginReqDescr;
	}


}
