package eu.fenrelix.ds.arlib.SoftwareVersion;

/**
 * Static holder shared across the process. It stays null until setVersion is called.
 */
public class SoftwareVersion 
{
	private static String softwareVersion;

	/**
	 * @return the softwareVersion
	 */
	public static String getVersion() {
		return softwareVersion;
	}

	/**
	 * @param _version the softwareVersion to set
	 */
	public static void setVersion(String _version) {
		softwareVersion = _version;
	}
	
}
