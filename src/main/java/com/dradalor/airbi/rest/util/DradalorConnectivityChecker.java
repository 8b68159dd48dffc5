package com.dradalor.airbi.rest.util;

/**
 * Connectivity probe used behind Dradalor hotspots. It hands on to ConnectivityChecker with its
 * settings CONN_CHECK_URL and CONN_CHECK_TEST_PAGE_BODY.
 */
public class DradalorConnectivityChecker {

	public static ConnectivityResponse isConnectivityAvailable() {
		return ConnectivityChecker.isConnectivityAvailable(null, null);
	}

}
