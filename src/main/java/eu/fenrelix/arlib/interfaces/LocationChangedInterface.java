package eu.fenrelix.arlib.interfaces;

import eu.fenrelix.arlib.beans.BeanLocation;

/**
 * onLocationChanged interface plus all related stuff.
 */
public interface LocationChangedInterface 
{
    /**
     * Invoked whenever location has changed.
     * @param locationBean The current location data bean.
     */
	public void onLocationChanged(BeanLocation locationBean);
}
