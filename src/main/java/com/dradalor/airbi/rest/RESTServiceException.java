/*
 * Checked exception carrying a failure message together with the RESTRequest that failed, readable
 * through getRequest.
 */
package com.dradalor.airbi.rest;

public class RESTServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	private RESTRequest request;

	public RESTServiceException(RESTRequest req, String exceptionMessage) {
		super(exceptionMessage);
		this.request = req;
	}

	public RESTRequest getRequest() {
		return request;
	}

}
