/*
 * Keeps one static version string, null until setVersion stores a value that getVersion then
 * returns.
 */
package eu.fenrelix.ds.ar.SoftwareVersion;

public class SoftwareVersion
{
	private static String softwareVersion;
	
	public static String getVersion(){
		return softwareVersion;
	}
	
	public static void setVersion(final String _version){
		softwareVersion = _version;
	}
}
