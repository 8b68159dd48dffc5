/*
 * Callback that receives a POIRefreshResultBean when a refresh task ends.
 */
package eu.fenrelix.ds.arlib.interfaces;

import eu.fenrelix.ds.arlib.beans.POIRefreshResultBean;

public interface POIRefreshTaskEnded {

    void onTaskEnded(POIRefreshResultBean _result);
}
