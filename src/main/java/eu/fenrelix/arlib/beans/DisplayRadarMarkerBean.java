package eu.fenrelix.arlib.beans;

import android.graphics.Bitmap;

/**
 * Data for one marker on the radar. The stored angle is only exposed through getRadarAngle,
 * shifted by 90.
 */
public class DisplayRadarMarkerBean {
	double angle;
	double azimuth;
	float distanceFromObserver;
	String title;
	String idPoint;
	Bitmap icon;

	public double getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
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

	/**
	 * Rotates the stored angle (degrees) back a quarter turn and returns it in radians. Example:
	 * angle 90 gives 0, angle 0 gives -PI/2. The result is not wrapped.
	 */
	public double getRadarAngle() {
		return Math.toRadians(angle - 90);
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public String getIdPoint() {
		return idPoint;
	}

	public void setIdPoint(String idPoint) {
		this.idPoint = idPoint;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

}
