/*
 * Reports the outcome of a POI refresh: a success flag, a message and the count of POIs received.
 * Until set, the flag is false, the message null and the count 0.
 */
package eu.fenrelix.ds.arlib.beans;

public class POIRefreshResultBean {
	boolean resultOK;
	String resultMessage;
	int receivedPOIs;
	
	public boolean isResultOK() {
		return resultOK;
	}
	public void setResultOK(boolean resultOK) {
		this.resultOK = resultOK;
	}
	public String getResultMessage() {
		return resultMessage;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}	
	public int getReceivedPOIs() {
		return receivedPOIs;
	}
	public void setReceivedPOIs(int receivedPOIs) {
		this.receivedPOIs = receivedPOIs;
	}
	
	
}
