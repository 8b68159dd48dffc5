/*
 * Holds shared static state: a display-geometry helper plus flags and settings that separate parts
 * of the program set and read through paired static accessors. obtainDisplayObject queries the
 * default display, puts the longer side into width, and tags the result with a size bucket from
 * getDisplaySize. POI refresh state is a download request code, a SQL-load flag and an in-progress
 * flag, kept beside camera, close-dialog and refresh-interval values. Every field is static, so a
 * value set by one caller is what every later reader sees.
 */
package eu.fenrelix.arlib.baseclasses.globals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import eu.fenrelix.arlib.beans.DisplayInfosBean;
import eu.fenrelix.arlib.beans.SensorsBean;
import eu.fenrelix.arlib.utils.SystemUtils;

/**
 * Lets lint accept Display.getSize, which obtainDisplayObject calls only after checking SDK_INT >=
 * 13.
 */
@SuppressLint("NewApi")
public class Globals {

	/**
	 * Request codes for downloadPOIRequested; 0 is also its initial value, so no request is
	 * pending until a setter changes it.
	 */
	public final static int DOWNLOAD_CLEAR_POI_REQUEST = 0;
	public final static int DOWNLOAD_REQUEST_POI_DELTA = 1;
	public final static int DOWNLOAD_REQUEST_POI_FULL = 2;
	
	private static boolean cameraRunning = false;
	private static SensorsBean sensors;
	private static int downloadPOIRequested = DOWNLOAD_CLEAR_POI_REQUEST;
	private static boolean sqlLoadPOIRequested = false;
	/**
	 * Keeps the SystemUtils default until setMaxMHZ overrides it.
	 */
	private static int MaxMHZ = SystemUtils.DEFAULT_MAX_CPU_MHZ;

	private static int POILabelBackgroundImageId;
	private static int POILabelFontSize;
	/**
	 * Held in milliseconds and written only by setMinutesRefreshPOIs; reads 0 until that is
	 * called.
	 */
	private static int millisRefreshPOIs;

	private static int ScreenWidth;
	private static int ScreenHeight;

	private static DisplayInfosBean displayInfos;
	
	private static boolean downloadInProgress = false;
	
	private static boolean onCloseDialog = false;
	private static boolean forceClose = false;
	
	/**
	 * Kept as text and parsed on every read by getCurrFirstVisiblePosition.
	 */
	private static String currFirstVisiblePosition = "-1";

	/**
	 * Returns a new bean on each call, normalised to landscape whatever the current orientation: a
	 * 480x800 portrait screen gives width 800, height 480 and size bucket 1.
	 */
	public static DisplayInfosBean obtainDisplayObject(Context ctx) {
		DisplayInfosBean display = null;
		android.view.WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display currDisplay = wm.getDefaultDisplay();

		display = new DisplayInfosBean();

		// width is always the longer side (landscape)
		if (Build.VERSION.SDK_INT >= 13) {
			// The API 13+ branch fills a Point through getSize; older releases fall back to
			// getWidth and getHeight.
			Point point = new Point();
			currDisplay.getSize(point);

			// Equal sides take the else branch, which stores the same values either way.
			if (point.x > point.y) {
				display.setCurrentWidth(point.x);
				display.setCurrentHeight(point.y);
			} else {
				display.setCurrentWidth(point.y);
				display.setCurrentHeight(point.x);
			}
		} else {
			if (currDisplay.getWidth() > currDisplay.getHeight()) {
				display.setCurrentWidth(currDisplay.getWidth());
				display.setCurrentHeight(currDisplay.getHeight());
			} else {
				display.setCurrentWidth(currDisplay.getHeight());
				display.setCurrentHeight(currDisplay.getWidth());
			}
		}
		// The bucket is chosen from the width, which by now is always the longer side.
		display.setDisplaySize(getDisplaySize(display.getCurrentWidth()));

		return display;
	}

	/**
	 * Buckets a pixel length: below 800 gives 0, exactly 800 gives 1, exactly 1024 gives 2, and
	 * every other value, including 900 or 1280, gives 3.
	 */
	public static int getDisplaySize(int _value) {
		int ret = 3;
		if (_value < 800)
			ret = 0;
		else if (_value == 800)
			ret = 1;
		else if (_value == 1024)
			ret = 2;
		else
			ret = 3;
		return ret;
	}
	

	
	public static boolean isForceClose() {
		return forceClose;
	}

	public static void setForceClose(boolean _forceClose) {
		forceClose = _forceClose;
	}	
	
	public static boolean isOnCloseDialog() {
		return onCloseDialog;
	}

	public static void setOnCloseDialog(boolean _onCloseDialog) {
		onCloseDialog = _onCloseDialog;
	}
	
	public static boolean isDownloadInProgress() {
		return downloadInProgress;
	}

	public static void setDownloadInProgress(boolean _downloadInProgress) {
		downloadInProgress = _downloadInProgress;
	}	
	
	public static int getMillisRefreshPOIs() {
		return millisRefreshPOIs;
	}

	/**
	 * Converts minutes to milliseconds, e.g. 5 gives 300000; int arithmetic overflows above 35791
	 * minutes.
	 */
	public static void setMinutesRefreshPOIs(int minutesRefreshPOIs) {
		millisRefreshPOIs = minutesRefreshPOIs * 60 * 1000;
	}

	public static boolean isSqlLoadPOIRequested() {
		return sqlLoadPOIRequested;
	}

	public static void setSqlLoadPOIRequest(boolean _sqlLoadPOIRequest) {
		Globals.sqlLoadPOIRequested = _sqlLoadPOIRequest;
	}

	public static int getDownloadPOIRequested() {
		return downloadPOIRequested;
	}

	/**
	 * Stores any int as given; the constants above are not checked.
	 */
	public static void setDownloadPOIRequest(int _downloadPOIRequested) {
		Globals.downloadPOIRequested = _downloadPOIRequested;
	}

	public static SensorsBean getSensors() {
		return sensors;
	}

	public static void setSensors(SensorsBean _sensors) {
		Globals.sensors = _sensors;
	}

	public static int getMaxMHZ() {
		return MaxMHZ;
	}

	public static void setMaxMHZ(int maxMHZ) {
		MaxMHZ = maxMHZ;
	}

	public static int getScreenWidth() {
		return ScreenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		ScreenWidth = screenWidth;
	}

	public static int getScreenHeight() {
		return ScreenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		ScreenHeight = screenHeight;
	}

	public static int getPOILabelBackgroundImageId() {
		return POILabelBackgroundImageId;
	}

	public static void setPOILabelBackgroundImageId(int _POILabelBackgroundImageId) {
		POILabelBackgroundImageId = _POILabelBackgroundImageId;
	}

	public static int getPOILabelFontSize() {
		return POILabelFontSize;
	}

	public static void setPOILabelFontSize(int pOILabelFontSize) {
		POILabelFontSize = pOILabelFontSize;
	}

	public static boolean isCameraRunning() {
		return cameraRunning;
	}

	public static void setCameraRunning(boolean _cameraRunning) {
		Globals.cameraRunning = _cameraRunning;
	}
	
	/**
	 * An empty string reads as -1; any other non-numeric text makes parseInt throw
	 * NumberFormatException.
	 */
	public static int getCurrFirstVisiblePosition() {
		return Integer.parseInt(currFirstVisiblePosition.equals("")? "-1" : currFirstVisiblePosition);
	}

	/**
	 * Stored unchecked; the text is parsed only when it is read.
	 */
	public static void setCurrFirstVisiblePosition(String _val) {
		currFirstVisiblePosition = _val;
	}	
	
}
