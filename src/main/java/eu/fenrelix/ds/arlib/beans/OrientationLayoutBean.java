/*
 * Carries three wanted layout settings: an orientation code, a button rotation and a text
 * description of the orientation. Accessors store and return values unchecked; unset ints read 0
 * and the description null.
 */
package eu.fenrelix.ds.arlib.beans;

public class OrientationLayoutBean {
	int wantedOrientation;
	int wantedButtonRotation;
	String wantedOrientationDesc;
	
	public String getWantedOrientationDesc() {
		return wantedOrientationDesc;
	}
	public void setWantedOrientationDesc(String wantedOrientationDesc) {
		this.wantedOrientationDesc = wantedOrientationDesc;
	}
	public int getWantedOrientation() {
		return wantedOrientation;
	}
	public void setWantedOrientation(int wantedOrientation) {
		this.wantedOrientation = wantedOrientation;
	}
	public int getWantedButtonRotation() {
		return wantedButtonRotation;
	}
	public void setWantedButtonRotation(int wantedButtonRotation) {
		this.wantedButtonRotation = wantedButtonRotation;
	}
}
