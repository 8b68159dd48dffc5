package com.dradalor.airbi.rest;

import java.util.List;
import java.util.Map;

/**
 * The answer to a RESTRequest: status code, header fields (the status line is under the null
 * key), body lines joined without separators, and the times the call took in ms.
 */
public class RESTResponse {

	private Map<String, List<String>> headerFields = null;
	private String body 				= null;
	private long totalExecTime 			= 0;
	private long connectionTime 		= 0;
	private int respCode 				= -1;

	public RESTResponse(Map<String, List<String>> headerFields, String body, long totalExecTime, long connectionTime) {
		this.headerFields = headerFields;
		this.body = body;
		this.totalExecTime = totalExecTime;
		this.connectionTime = connectionTime;
	}

	public int getRespCode() {
		return respCode;
	}

	public void setRespCode(int respCode) {
		this.respCode = respCode;
	}

	public String getBody() {
		return body;
	}

	public Map<String, List<String>> getHeaderFields() {
		return headerFields;
	}

}
