/*
 * Holds the login service reply that DradalorLoginRunnable parses with Gson. The capitalised field
 * names must match the JSON keys Code, RedirectURL and LogoutURL.
 */
package com.dradalor.airbi.login;

public class DradalorLoginResponseDescriptor {

	private String Code 		= null;
	private String RedirectURL 	= null;
	private String LogoutURL 	= null;

	public DradalorLoginResponseDescriptor() {

	}


	public String getCode() {
		return Code;
	}


	public void setCode(String code) {
		Code = code;
	}


	public String getRedirectURL() {
		return RedirectURL;
	}


	public void setRedirectURL(String redirectURL) {
		RedirectURL = redirectURL;
	}

	public String getLogoutURL() {
		return LogoutURL;
	}


	public void setLogoutURL(String logoutURL) {
		LogoutURL = logoutURL;
	}

}
