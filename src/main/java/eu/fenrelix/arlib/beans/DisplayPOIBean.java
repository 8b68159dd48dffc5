/*
 * Carries the per-POI values needed to draw one marker: bearing, angle, distance, title, id, icon
 * bitmap, integer x/y coordinates and lift-type id, each exposed through a getter/setter pair,
 * except angle, which has no field initialisers.
 */
package eu.fenrelix.arlib.beans;

import android.graphics.Bitmap;

public class DisplayPOIBean {
	/**
	 * Fields are package-private, so classes in this package can read or write them without the
	 * accessors.
	 */
	double bearingForPOILocation;
	double angle;
	float distanceFromObserver;
	String title;
	String idPoint;
	Bitmap icon;
	/**
	 * Unset coordinates read as 0, not as a missing value.
	 */
	int xCoord;
	int yCoord;
	int idLiftType;

	public int getIdLiftType() {
		return idLiftType;
	}

	public void setIdLiftType(int idLiftType) {
		this.idLiftType = idLiftType;
	}

	public double getBearingForPOILocation() {
		return bearingForPOILocation;
	}

	public void setBearingForPOILocation(double bearingForPOILocation) {
		this.bearingForPOILocation = bearingForPOILocation;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public float getDistanceFromObserver() {
		return distanceFromObserver;
	}

	public void setDistanceFromObserver(float distanceFromObserver) {
		this.distanceFromObserver = distanceFromObserver;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIdPoint() {
		return idPoint;
	}

	public void setIdPoint(String idPoint) {
		this.idPoint = idPoint;
	}

	public int getXCoord() {
		return xCoord;
	}

	public void setXCoord(int xCoord) {
		this.xCoord = xCoord;
	}

	public int getYCoord() {
		return yCoord;
	}

	public void setYCoord(int yCoord) {
		this.yCoord = yCoord;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

}
