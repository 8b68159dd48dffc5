package com.dradalor.airbi.rest.util;

import com.dradalor.airbi.rest.RESTResponse;

/**
 * Outcome of a connectivity probe, with the probe's response (null when the request failed). A
 * redirect response carries the gateway's login parameters in its Location header.
 */
public class ConnectivityResponse {

	private boolean connectivityAvailable 	= false;
	private RESTResponse restResponse 		= null;

	public ConnectivityResponse(boolean connectivityAvailable, RESTResponse restResponse) {
		this.connectivityAvailable = connectivityAvailable;
		this.restResponse = restResponse;
	}

	public boolean isConnectivityAvailable() {
		return connectivityAvailable;
	}

	public RESTResponse getRestResponse() {
		return restResponse;
	}

}
