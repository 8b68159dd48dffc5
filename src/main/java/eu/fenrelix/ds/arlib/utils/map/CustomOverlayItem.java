/*
 * Map marker that extends the maps OverlayItem with an optional POIBean. The bean stays null until
 * setPoiBean is called, and MappaPOIOverlay reads it on tap.
 */
package eu.fenrelix.ds.arlib.utils.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import eu.fenrelix.arlib.beans.POIBean;

public class CustomOverlayItem extends OverlayItem {

	POIBean poiBean = null;
	
	public CustomOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public POIBean getPoiBean() {
		return poiBean;
	}

	public void setPoiBean(POIBean poiBean) {
		this.poiBean = poiBean;
	}
	
	
}
