package eu.fenrelix.arlib.interfaces;

/**
 * GPSUtils reports both enabling and disabling of GPS through this.
 */
public interface GPSLocalizationSettingChanged 
{
    /**
     * Invoked whenever GPS location is enabled/disabled by smartphone user.
     * @param enabled True if location manager is enabled, false otherwise.
     */
	public void onGPSLocalizationSettingChanged(boolean enabled);
}
