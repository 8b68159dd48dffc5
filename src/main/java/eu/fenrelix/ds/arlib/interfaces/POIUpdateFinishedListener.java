/*
 * Listener that receives a POIRefreshResultBean when a POI update finishes.
 */
package eu.fenrelix.ds.arlib.interfaces;

import eu.fenrelix.ds.arlib.beans.POIRefreshResultBean;

public interface POIUpdateFinishedListener {

    void onPOIUpdateFinished(POIRefreshResultBean _resultBean);
}
