package eu.fenrelix.arlib.beans;

import android.graphics.Bitmap;

/**
 * A named bitmap and the pixel position of its top-left corner on the overlay. The name (for
 * example "POI12" or "RadarMarker12") is what a tap reports.
 */
public class BitBean {
	Bitmap bitmap;
	String bitName;
	String POIId;
	int posX;
	int posY;
	/**
	 * Degrees; 0 draws the bitmap as it is.
	 */
	float rotation;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getBitName() {
		return bitName;
	}

	public void setBitName(String bitName) {
		this.bitName = bitName;
	}

	public String getPOIId() {
		return POIId;
	}

	public void setPOIId(String pOIId) {
		POIId = pOIId;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

}
