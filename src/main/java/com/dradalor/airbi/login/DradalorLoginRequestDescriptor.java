package com.dradalor.airbi.login;

/**
 * Body of the login request. Gson fills it from the query string of the gateway's redirect, so
 * each field name is a query key (e.g. Location: http://gw/login?gateway=G1&mac=..&ip=..&token=..);
 * username and password come from the device account. Null fields are left out of the JSON.
 */
public class DradalorLoginRequestDescriptor {

	// gateway id, client MAC and IP address, and the session token the gateway issued
	private String gateway 		= null;
	private String mac 			= null;
	private String ip 			= null;
	private String token 		= null;

	private String username 	= null;
	private String password 	= null;

	public DradalorLoginRequestDescriptor() {

	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
