/*
 * Describes a WiFi network candidate: the inherited SSID data plus signal strength and the login
 * state attached to it. That state is a token with its verification URL and timestamp, a logout
 * URL, a MAC address verification string and a gateway remote login response code. Values start as
 * defaults and are filled in through setters; no field is checked or derived.
 */
package com.dradalor.airbi.descriptors;

public class CandidateNetworkDescriptor extends SSIDDescriptor {

	/**
	 * Starts at -100 whenever a constructor does not supply a value, as with the no-argument one.
	 */
	private double rssi 						= -100;
	private String token 						= null;
	private String tokenVerificationUrl			= null;
	private long tokenTimestamp					= 0;
	private String logoutUrl					= null;
	private String deviceMacAddressVerification = null;
	
	/**
	 * Stays -1 until setGatewayRemoteLoginRespCode is called.
	 */
	private int gatewayRemoteLoginRespCode = -1;
	
	/**
	 * Passes an empty string as the SSID; every field declared here keeps its default.
	 */
	public CandidateNetworkDescriptor() {
		super("");
	}
	
	
	/**
	 * Copies only ssid, bssid and type from ssidDescr.
	 */
	public CandidateNetworkDescriptor(SSIDDescriptor ssidDescr, double rssi) {
		super(ssidDescr.getSsid(), ssidDescr.getBssid(), ssidDescr.getType());
		this.rssi = rssi;
	}
	
	
	public CandidateNetworkDescriptor(String ssid, String bssid, double rssi, String type) {
		super(ssid, bssid, type);
		this.rssi = rssi;
	}


	public double getRssi() {
		return rssi;
	}


	public void setRssi(double rssi) {
		this.rssi = rssi;
	}


	public String getToken() {
		return token;
	}


	public void setToken(String token) {
		this.token = token;
	}


	public String getTokenVerificationUrl() {
		return tokenVerificationUrl;
	}


	public void setTokenVerificationUrl(String tokenVerificationUrl) {
		this.tokenVerificationUrl = tokenVerificationUrl;
	}


	public String getLogoutUrl() {
		return logoutUrl;
	}


	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}

	
	public String getDeviceMacAddressVerification() {
		return deviceMacAddressVerification;
	}


	public void setDeviceMacAddressVerification(String deviceMacAddressVerification) {
		this.deviceMacAddressVerification = deviceMacAddressVerification;
	}


	public int getGatewayRemoteLoginRespCode() {
		return gatewayRemoteLoginRespCode;
	}


	public void setGatewayRemoteLoginRespCode(int gatewayRemoteLoginRespCode) {
		this.gatewayRemoteLoginRespCode = gatewayRemoteLoginRespCode;
	}


	public long getTokenTimestamp() {
		return tokenTimestamp;
	}


	public void setTokenTimestamp(long tokenTimestamp) {
		this.tokenTimestamp = tokenTimestamp;
	}
	
	
}
