package com.dradalor.airbi.rest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * An HTTP request for RESTRequestExecutor: URL, method (GET unless set), timeouts, redirect
 * handling and the parameters that make the body of a POST.
 */
public class RESTRequest {

	private String url 					= null;
	private String method 				= "GET";
	private int connectionTimeout 		= 30000;
	private int readTimeout 			= 30000;
	private boolean followRedirect 		= true;

	private ArrayList<String[]> parameters = new ArrayList<String[]>();

	public RESTRequest(String url) {
		this.url = url;
	}

	/**
	 * true makes the request a POST; false turns a POST back into a GET.
	 */
	public void isMethodPOST(boolean isPost) {
		if (isPost) {
			method = "POST";
		} else if (method.equals("POST")) {
			method = "GET";
		}
	}

	/**
	 * true makes the request a GET.
	 */
	public void isMethodGET(boolean isGet) {
		if (isGet) {
			method = "GET";
		}
	}

	/**
	 * An empty key adds the value as it is (e.g. a JSON document); other pairs are added as
	 * key=value, URL-encoded and joined with '&'.
	 */
	public void addParameter(String key, String value) {
		parameters.add(new String[] { key, value });
	}

	public String getPOSTBody() throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (String[] param : parameters) {
			if (param[0] == null || param[0].length() == 0) {
				body.append(param[1]);
			} else {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(param[1], "UTF-8"));
			}
		}
		return body.toString();
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * false leaves a 3xx answer to the caller, with its Location header.
	 */
	public void setFollowRedirectEnabled(boolean followRedirect) {
		this.followRedirect = followRedirect;
	}

	/**
	 * Opens a connection to the URL with the method and redirect handling already applied.
	 */
	public HttpURLConnection getURLConnection() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setInstanceFollowRedirects(followRedirect);
		return connection;
	}

}
