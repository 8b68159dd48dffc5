/*
 * Holds the temporary and image folder paths on external storage, each built from the root and
 * application folder constants plus a subfolder ending in "/".
 */
package eu.fenrelix.ds.arlib.utils;

import eu.fenrelix.ds.arlib.constants.LibProjectConstants;

public class StorageUtils {
	
	public static String TEMP_FOLDER = LibProjectConstants.FOLDER_ROOT_SDCARD+LibProjectConstants.FOLDER_APPLICATION_SDCARD+"/tmp/";
	public static String IMG_FOLDER = LibProjectConstants.FOLDER_ROOT_SDCARD+LibProjectConstants.FOLDER_APPLICATION_SDCARD+"/img/";
}
