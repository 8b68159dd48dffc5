/*
 * Decides whether a known test page is reachable by issuing a GET and comparing the returned body
 * with an expected string. Only a 200 whose trimmed body equals that string yields true;
 * redirects, other statuses, mismatches and exceptions yield false.
 */
package com.dradalor.airbi.rest.util;

import com.dradalor.airbi.rest.RESTRequest;
import com.dradalor.airbi.rest.RESTRequestExecutor;
import com.dradalor.airbi.rest.RESTResponse;
import com.dradalor.airbi.util.Logger;

public class ConnectivityChecker {

	/**
	 * Defaults substituted when isConnectivityAvailable receives a null body or url; both are
	 * public and reassignable.
	 */
	public static String CONN_CHECK_TEST_PAGE_BODY = "ExampleConnectivityTest-OK";

	public static String CONN_CHECK_URL = "http://203.0.113.10:7892/test/test.html";

	public static ConnectivityResponse isConnectivityAvailable(String url, String body) {

		try {
			if (url == null) {
				url = CONN_CHECK_URL;
			}
			if (body == null) {
				body = CONN_CHECK_TEST_PAGE_BODY;
			}
			RESTRequest request = new RESTRequest(url);
			request.setConnectionTimeout(30000);
			request.setReadTimeout(30000);
			request.isMethodGET(true);
			// Redirects are not followed, so a 3xx reaches the status check below as itself and
			// counts as no connectivity.
			request.setFollowRedirectEnabled(false);

			RESTResponse res = RESTRequestExecutor.completeExecute(request);
			int httpResCode = res.getRespCode();
			if (httpResCode >= 300 && httpResCode < 400) {
				return new ConnectivityResponse(false, res);
			} else if (httpResCode == 200) {
				if (res.getBody().trim().equals(body)) {
					return new ConnectivityResponse(true, res);
				} else {
					return new ConnectivityResponse(false, res);
				}
			} else {
				return new ConnectivityResponse(false, res);
			}
		} catch (Exception e) {
			Logger.e("ConnectivityResponse", "ConnectivityResponse ---> Exception: " + e.getLocalizedMessage(),
					Logger.GENERAL_LOG);
			// On failure the response is null, so callers must check it before use.
			return new ConnectivityResponse(false, null);
		}
	}
}
