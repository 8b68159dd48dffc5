/*
 * Holds layout settings for an on-screen radar and a button: drawable resource ids for three radar
 * layers, default widths and heights, button rotation and border distances, two radar anchor
 * positions and a bitmap for the radar area. The def* size setters take floats and truncate them
 * to int, while the position, rotation and border setters take ints unchanged. Every field starts
 * at 0 or null, so a getter called before its setter returns that default rather than failing.
 */
package eu.fenrelix.arlib.beans;

import android.graphics.Bitmap;

public class PositioningControlsBean {
	/**
	 * Resource ids for the radar, grid and visible-area images; 0 until set.
	 */
	int idRes_Radar;
	int idRes_RadarGrid;
	int idRes_RadarVisibleArea;
	
	/**
	 * Reached only through float setters that truncate toward zero: 120.9 becomes 120 and -0.5
	 * becomes 0.
	 */
	int defRadarWidth = 0;
	int defRadarHeight = 0;
	int defRadarGridWidth = 0;
	int defRadarGridHeight = 0;
	int defRadarAreaWidth = 0;
	int defRadarAreaHeight = 0;
	int defBtnWidth = 0;
	int defBtnHeight = 0;

	int btnRotation = 0;
	int btnBorderRDistance = 0; //margini destri
	/**
	 * Set independently of the right margin; nothing keeps the two in any relation.
	 */
	int btnBorderBDistance = 0;

	/**
	 * The centre and the area positions are separate pairs; changing one does not move the other.
	 */
	int posXradarCenter = 0;
	int posYradarCenter = 0;

	int posXradarArea = 0;
	int posYradarArea = 0;

	/**
	 * Null until setBitmapRadarArea is called.
	 */
	Bitmap bitmapRadarArea = null;

	
	public Bitmap getBitmapRadarArea() {
		return bitmapRadarArea;
	}

	public void setBitmapRadarArea(Bitmap bitmapRadarArea) {
		this.bitmapRadarArea = bitmapRadarArea;
	}

	public int getBtnBorderRDistance() {
		return btnBorderRDistance;
	}

	public void setBtnBorderRDistance(int btnBorderRDistance) {
		this.btnBorderRDistance = btnBorderRDistance;
	}

	public int getBtnBorderBDistance() {
		return btnBorderBDistance;
	}

	public void setBtnBorderBDistance(int btnBorderBDistance) {
		this.btnBorderBDistance = btnBorderBDistance;
	}

	public int getIdRes_Radar() {
		return idRes_Radar;
	}

	public void setIdRes_Radar(int idRes_Radar) {
		this.idRes_Radar = idRes_Radar;
	}

	public int getIdRes_RadarGrid() {
		return idRes_RadarGrid;
	}

	public void setIdRes_RadarGrid(int idRes_RadarGrid) {
		this.idRes_RadarGrid = idRes_RadarGrid;
	}

	public int getIdRes_RadarVisibleArea() {
		return idRes_RadarVisibleArea;
	}

	public void setIdRes_RadarVisibleArea(int idRes_RadarVisibleArea) {
		this.idRes_RadarVisibleArea = idRes_RadarVisibleArea;
	}

	public int getDefRadarAreaWidth() {
		return defRadarAreaWidth;
	}

	/**
	 * Truncates to int like the other def* setters.
	 */
	public void setDefRadarAreaWidth(float defRadarAreaWidth) {
		this.defRadarAreaWidth = (int) defRadarAreaWidth;
	}

	public int getDefRadarAreaHeight() {
		return defRadarAreaHeight;
	}

	public void setDefRadarAreaHeight(float defRadarAreaHeight) {
		this.defRadarAreaHeight = (int) defRadarAreaHeight;
	}

	public int getDefRadarGridWidth() {
		return defRadarGridWidth;
	}

	public void setDefRadarGridWidth(float defRadarGridWidth) {
		this.defRadarGridWidth = (int) defRadarGridWidth;
	}

	public int getDefRadarGridHeight() {
		return defRadarGridHeight;
	}

	public void setDefRadarGridHeight(float defRadarGridHeight) {
		this.defRadarGridHeight = (int) defRadarGridHeight;
	}

	public int getDefRadarWidth() {
		return defRadarWidth;
	}

	public void setDefRadarWidth(float defRadarWidth) {
		this.defRadarWidth = (int) defRadarWidth;
	}

	public int getDefRadarHeight() {
		return defRadarHeight;
	}

	public void setDefRadarHeight(float defRadarHeight) {
		this.defRadarHeight = (int) defRadarHeight;
	}

	public int getDefBtnWidth() {
		return defBtnWidth;
	}

	public void setDefBtnWidth(float defBtnWidth) {
		this.defBtnWidth = (int) defBtnWidth;
	}

	public int getDefBtnHeight() {
		return defBtnHeight;
	}

	public void setDefBtnHeight(float defBtnHeight) {
		this.defBtnHeight = (int) defBtnHeight;
	}

	public int getBtnRotation() {
		return btnRotation;
	}

	/**
	 * Any int is accepted; the value is not reduced to a 0–359 range.
	 */
	public void setBtnRotation(int btnRotation) {
		this.btnRotation = btnRotation;
	}

	public int getPosXradarCenter() {
		return posXradarCenter;
	}

	public void setPosXradarCenter(int posXradarCenter) {
		this.posXradarCenter = posXradarCenter;
	}

	public int getPosYradarCenter() {
		return posYradarCenter;
	}

	public void setPosYradarCenter(int posYradarCenter) {
		this.posYradarCenter = posYradarCenter;
	}

	public int getPosXradarArea() {
		return posXradarArea;
	}

	public void setPosXradarArea(int posXradarArea) {
		this.posXradarArea = posXradarArea;
	}

	public int getPosYradarArea() {
		return posYradarArea;
	}

	public void setPosYradarArea(int posYradarArea) {
		this.posYradarArea = posYradarArea;
	}

}
