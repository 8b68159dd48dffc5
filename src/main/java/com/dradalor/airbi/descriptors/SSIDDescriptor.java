package com.dradalor.airbi.descriptors;

/**
 * A Wi-Fi network as seen in a scan: SSID, BSSID and a type. The connectivity service sets the
 * type to the SSID of a Dradalor network.
 */
public class SSIDDescriptor {

	private String ssid 	= null;
	private String bssid 	= null;
	private String type 	= null;

	public SSIDDescriptor(String ssid) {
		this.ssid = ssid;
	}

	public SSIDDescriptor(String ssid, String bssid, String type) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.type = type;
	}

	public String getSsid() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
