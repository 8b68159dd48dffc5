package eu.fenrelix.arlib.interfaces;

/**
 * GPSUtils calls this only with true when network is enabled.
 */
public interface NetworkLocalizationSettingChanged 
{
    /**
     * Invoked whenever network location is enabled/disabled by smartphone user.
     * @param enabled True if location manager is enabled, false otherwise.
     */
	public void onNetworkLocalizationSettingChanged(boolean enabled);
}
