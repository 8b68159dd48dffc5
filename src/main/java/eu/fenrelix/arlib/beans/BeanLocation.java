package eu.fenrelix.arlib.beans;

import android.location.Location;

/**
 * A geographic point: degrees and altitude, plus the latitude and longitude in radians and the
 * sine and cosine of the latitude, cached so the geometry does not recompute them. The bean does
 * no conversion itself; whoever fills it keeps the cached values in step with the degrees.
 */
public class BeanLocation {
	double altitude;
	double latitude;
	double longitude;
	double latitudeInRadians;
	double longitudeInRadians;
	double sinLatitudeInRadians;
	double cosLatitudeInRadians;
	/**
	 * The Android fix with the same coordinates. Stays null when the bean was filled from other
	 * data (for example the POI download).
	 */
	Location location;

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitudeInRadians() {
		return latitudeInRadians;
	}

	public void setLatitudeInRadians(double latitudeInRadians) {
		this.latitudeInRadians = latitudeInRadians;
	}

	public double getLongitudeInRadians() {
		return longitudeInRadians;
	}

	public void setLongitudeInRadians(double longitudeInRadians) {
		this.longitudeInRadians = longitudeInRadians;
	}

	public double getSinLatitudeInRadians() {
		return sinLatitudeInRadians;
	}

	public void setSinLatitudeInRadians(double sinLatitudeInRadians) {
		this.sinLatitudeInRadians = sinLatitudeInRadians;
	}

	public double getCosLatitudeInRadians() {
		return cosLatitudeInRadians;
	}

	public void setCosLatitudeInRadians(double cosLatitudeInRadians) {
		this.cosLatitudeInRadians = cosLatitudeInRadians;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

}
