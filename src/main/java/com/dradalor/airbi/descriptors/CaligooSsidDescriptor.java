package com.dradalor.airbi.descriptors;

import java.util.ArrayList;

/**
 * Shape of the SSID whitelist asset, filled by Gson: {"version":"3","array":["SSID-A","SSID-B"]}.
 */
public class CaligooSsidDescriptor {

	private String version 				= null;
	private ArrayList<String> array 	= null;

	public CaligooSsidDescriptor() {

	}

	public String getVersion() {
		return version;
	}

	public ArrayList<String> getArray() {
		return array;
	}

}
