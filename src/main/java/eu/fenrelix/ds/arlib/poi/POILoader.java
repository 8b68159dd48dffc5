/*
 * Builds a table of POIBean objects for one point type from the local database, using DBClass for
 * the query and DisplayInfosBean for screen metrics. Activity rows come from activities joined
 * with their categories. Other types come from Point, can be limited to an ID list, and also
 * produce one synthesized entry for each distinct ski-area name, which is merged into the result
 * at the end. Every bean gets a location with latitude in radians and its sine and cosine
 * precomputed, a vertical offset derived from screen height, and drawable IDs chosen by display
 * density and status.
 */
package eu.fenrelix.ds.arlib.poi;

import android.location.Location;

import eu.fenrelix.arlib.beans.BeanLocation;
import eu.fenrelix.arlib.beans.DisplayInfosBean;
import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.ds.arlib.R;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;
import eu.fenrelix.ds.arlib.utils.POIUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class POILoader {

    /**
     * The query source for every load; it must be non-null before loadPOIs is called.
     */
    private DBClass m_db;
    /**
     * May be null for non-activity loads, which then get the 2x drawables and an altitude
     * corrector of 1; activity loads dereference it without a check.
     */
    private DisplayInfosBean m_displayInfoBean;

    public POILoader(DisplayInfosBean _displayInfoBean, DBClass _db) {
        m_displayInfoBean = _displayInfoBean;
        m_db = _db;

    }

    /**
     * An empty ID list means the Point query gets no id_point filter.
     */
    public Hashtable<String, POIBean> loadPOIs(String _wantedPoiType) {
        return loadPOIs(_wantedPoiType, "");
    }

    /**
     * Returns beans keyed by their id string, plus the ski-area entries keyed by area name;
     * because Hashtable.put replaces, a repeated key keeps only the last row seen.
     */
    public Hashtable<String, POIBean> loadPOIs(String _wantedPoiType, String _poiIDlist) {

        Hashtable<String, POIBean> pois = new Hashtable<>();
        Hashtable<String, POIBean> hashValleys = new Hashtable<>();

        // The type is compared as a string against 3434, so only the exact text "3434" selects the
        // activity path; a null type throws NullPointerException here.
        boolean isActivityPOI = _wantedPoiType.equals(String.valueOf(POITypes.POI_TYPE_ACTIVITY));
        String query;
        if (isActivityPOI) {
            // Rows whose lat, lon or ele are empty strings are filtered out in SQL, because
            // Double.parseDouble below would throw on them.
            query = "SELECT * FROM activities, activitycategory where  activities.activity_id = activitycategory.activity_id and lat <> '' and lon <> '' and ele <> ''";
        } else {
            // The type and ID list are inserted into the SQL as raw text, so the list must already
            // be comma-separated, for example "12,15,20".
            query = "select * from Point where id_pointtype = " + _wantedPoiType;

            // A null ID list would throw here; only the empty string disables the filter.
            if (!_poiIDlist.equals("")) {
                query = query + " and id_point in (" + _poiIDlist + ")";
            }
        }

        ArrayList<Hashtable<String, String>> arr = m_db.FastExecuteQuery(query);

        POIBean poi;
        Hashtable<String, String> hash;
        Location loc;
        boolean display1x;

        // The 1x assets are used only when a display bean exists and reports size 0; a null bean
        // falls through to the 2x assets.
        if (m_displayInfoBean != null && m_displayInfoBean.getDisplaySize() == 0) {
            display1x = true;
        } else {
            display1x = false;
        }

        for (int i = 0; i < arr.size(); i++) {

            hash = arr.get(i);

            poi = new POIBean();
            poi.setActivityPOI(isActivityPOI);

            if (isActivityPOI) {

                BeanLocation beanLoc = new BeanLocation();
                beanLoc.setAltitude(Double.parseDouble(hash.get("ele")));
                beanLoc.setLongitude(Double.parseDouble(hash.get("lon")));
                beanLoc.setLatitude(Double.parseDouble(hash.get("lat")));
                beanLoc.setLatitudeInRadians(Math.toRadians(beanLoc.getLatitude()));
                beanLoc.setLongitudeInRadians(Math.toRadians(beanLoc.getLongitude()));
                beanLoc.setSinLatitudeInRadians(Math.sin(beanLoc.getLatitudeInRadians()));
                beanLoc.setCosLatitudeInRadians(Math.cos(beanLoc.getLatitudeInRadians()));

                loc = new Location("act");
                loc.setAltitude(beanLoc.getAltitude());
                loc.setLatitude(beanLoc.getLatitude());
                loc.setLongitude(beanLoc.getLongitude());
                beanLoc.setLocation(loc);

                // With percAltitude fixed at 100 the offset equals half the screen height, for
                // example height 800 gives 800*100/100 - 800/2 = 400.
                poi.setPercAltitude(100);
                poi.setAltitudeCorrector((m_displayInfoBean.getCurrentHeight() * poi.getPercAltitude() / 100) - (m_displayInfoBean.getCurrentHeight() / 2));

                poi.setLocation(beanLoc);
                poi.setIdPoint(hash.get("activity_id"));
                poi.setTitle(hash.get("title_it"));
                poi.setDescr(hash.get("description_it"));
                // The constant area name keeps activity rows out of the ski-area grouping, which
                // only the Point branch performs anyway.
                poi.setSkiArea("ACTIVITY");
                // For activities the category id acts as the point type, and it drives the icon
                // lookup below.
                poi.setIdPointType(Integer.valueOf(hash.get("category_id")));
                poi.setIdLiftType(POITypes.POI_TYPE_ACTIVITY);

                if (display1x) {
                    poi.setPOIdrawableId(POIUtils.getActivityPOIDrawableId1x(poi.getIdPointType()));
                    poi.setRadarMarkerdrawableId(POIUtils.getActivityRadarMarkerDrawableId1x(poi.getIdPointType()));
                } else {
                    poi.setPOIdrawableId(POIUtils.getActivityPOIDrawableId2x(poi.getIdPointType()));
                    poi.setRadarMarkerdrawableId(POIUtils.getActivityRadarMarkerDrawableId2x(poi.getIdPointType()));
                }

                // An activity joined with several categories gives several rows; each overwrites
                // the last under the same activity_id.
                pois.put(hash.get("activity_id"), poi);
            } else {

                // Integer.parseInt and Double.parseDouble throw NumberFormatException on malformed
                // columns, so one bad row aborts the whole load.
                poi.setIdLiftType(Integer.parseInt(hash.get("id_lifttype")));
                poi.setIdPoint(hash.get("id_point"));
                poi.setIdPointType(Integer.parseInt(hash.get("id_pointtype")));
                poi.setImgDetail(hash.get("imgdetail"));
                poi.setPercAltitude(Double.parseDouble(hash.get("percaltitude")));
                poi.setLiftType(hash.get("lifttype"));

                BeanLocation beanLoc = new BeanLocation();
                beanLoc.setAltitude(Double.parseDouble(hash.get("altitude")));
                beanLoc.setLongitude(Double.parseDouble(hash.get("longitude")));
                beanLoc.setLatitude(Double.parseDouble(hash.get("latitude")));
                beanLoc.setLatitudeInRadians(Math.toRadians(beanLoc.getLatitude()));
                beanLoc.setLongitudeInRadians(Math.toRadians(beanLoc.getLongitude()));
                beanLoc.setSinLatitudeInRadians(Math.sin(beanLoc.getLatitudeInRadians()));
                beanLoc.setCosLatitudeInRadians(Math.cos(beanLoc.getLatitudeInRadians()));

                loc = new Location("poi");
                loc.setAltitude(beanLoc.getAltitude());
                loc.setLatitude(beanLoc.getLatitude());
                loc.setLongitude(beanLoc.getLongitude());
                beanLoc.setLocation(loc);

                // The offset shifts the icon by screen height relative to the middle, for example
                // height 800 and percaltitude 75 give 600 - 400 = 200, and 50 gives 0.
                if (m_displayInfoBean != null) {
                    poi.setAltitudeCorrector((m_displayInfoBean.getCurrentHeight() * poi.getPercAltitude() / 100) - (m_displayInfoBean.getCurrentHeight() / 2));
                } else {
                    poi.setAltitudeCorrector(1);
                }

                poi.setLocation(beanLoc);
                // The status is lowercased once here, so the radar lookups below see a normalized
                // value; a null status column throws.
                poi.setStatus(hash.get("status").toLowerCase());
                poi.setTitle(hash.get("title"));
                poi.setSkiArea(hash.get("skiarea"));


                // Types 1 and 2 pick their icon by lift type, and every other type picks it by
                // point type; all three branches pick the radar marker by status.
                switch (poi.getIdPointType()) {
                    case POITypes.POI_TYPE_ID_IMPIANTO:

                        poi.setDescr(hash.get("descr"));

                        if (display1x) {
                            poi.setPOIdrawableId(POIUtils.getPOIDrawableId1x(poi.getIdLiftType(), poi.getStatus()));
                            poi.setRadarMarkerdrawableId(getRadarMarkerDrawableId1x(poi.getStatus()));
                        } else {
                            poi.setPOIdrawableId(POIUtils.getPOIDrawableId2x(poi.getIdLiftType(), poi.getStatus()));
                            poi.setRadarMarkerdrawableId(getRadarMarkerDrawableId2x(poi.getStatus()));
                        }
                        break;

                    case POITypes.POI_TYPE_ID_MONTAGNA:

                        // Instead of a stored text, the description is built from the coordinates
                        // with <br> separators.
                        poi.setDescr("Latitude: " + beanLoc.getLatitude() + "<br>" + "Longitude: " + beanLoc.getLongitude() + "<br>" + "Altitude: " + beanLoc.getAltitude() + "m");

                        if (display1x) {
                            poi.setPOIdrawableId(POIUtils.getPOIDrawableId1x(poi.getIdLiftType(), poi.getStatus()));
                            poi.setRadarMarkerdrawableId(getRadarMarkerDrawableId1x(poi.getStatus()));
                        } else {
                            poi.setPOIdrawableId(POIUtils.getPOIDrawableId2x(poi.getIdLiftType(), poi.getStatus()));
                            poi.setRadarMarkerdrawableId(getRadarMarkerDrawableId2x(poi.getStatus()));
                        }
                        break;

                    default:

                        poi.setDescr(hash.get("descr"));

                        if (display1x) {
                            poi.setPOIdrawableId(POIUtils.getPOIDrawableId1x(poi.getIdPointType(), poi.getStatus()));
                            poi.setRadarMarkerdrawableId(getRadarMarkerDrawableId1x(poi.getStatus()));
                        } else {
                            poi.setPOIdrawableId(POIUtils.getPOIDrawableId2x(poi.getIdPointType(), poi.getStatus()));
                            poi.setRadarMarkerdrawableId(getRadarMarkerDrawableId2x(poi.getStatus()));
                        }
                        break;
                }

                // The first POI seen in each ski area supplies that area's entry: its location,
                // image and percAltitude. Later POIs of the same area add nothing.
                if (!hashValleys.containsKey(poi.getSkiArea())) {
                    POIBean poiValley = new POIBean();
                    poiValley.setDescr(poi.getSkiArea());
                    // Setting idLiftType to -1 marks the synthesized area entries, which have an
                    // empty status.
                    poiValley.setIdLiftType(POITypes.POI_TYPE_ID_SKI_AREA);
                    poiValley.setIdPoint(poi.getSkiArea());
                    poiValley.setIdPointType(poi.getIdPointType());
                    poiValley.setImgDetail(poi.getImgDetail());
                    poiValley.setLiftType("Ski Area");
                    poiValley.setStatus("");
                    poiValley.setTitle(poi.getSkiArea());
                    poiValley.setSkiArea(poi.getSkiArea());
                    poiValley.setLocation(poi.getLocation());
                    poiValley.setPercAltitude(poi.getPercAltitude());

                    if (display1x) {

                        // The winter flag only switches the area icon between skiarea and zone;
                        // the radar marker is the same either way.
                        if (LibProjectConstants.IS_WINTER_VERSION) {
                            poiValley.setPOIdrawableId(getSKIAreaDrawableId1x());
                        } else {
                            poiValley.setPOIdrawableId(getZoneDrawableId1x());
                        }
                        poiValley.setRadarMarkerdrawableId(getSKIAreaRadarMarkerDrawableId1x());
                    } else {

                        if (LibProjectConstants.IS_WINTER_VERSION) {
                            poiValley.setPOIdrawableId(getSKIAreaDrawableId2x());
                        } else {
                            poiValley.setPOIdrawableId(getZoneDrawableId2x());
                        }
                        poiValley.setRadarMarkerdrawableId(getSKIAreaRadarMarkerDrawableId2x());
                    }

                    hashValleys.put(poi.getSkiArea(), poiValley);
                }

                // Rows are keyed by id_point, so duplicate IDs keep the last row.
                pois.put(hash.get("id_point"), poi);
            }
        }

        // AGGIUNGO LE VALLI A LISTA PRINCIPALE

        Enumeration<String> en = hashValleys.keys();

        // Area entries are added after all rows, so one whose name equals an existing id_point
        // string replaces that POI.
        while (en.hasMoreElements()) {

            String key = en.nextElement();
            pois.put(key, hashValleys.get(key));
        }

        return pois;
    }

    /**
     * Case-insensitive: "open" gives radar_marker_g, "closed" gives radar_marker_r, and any other
     * status, including empty, gives radar_marker_w.
     */
    private int getRadarMarkerDrawableId1x(String _status) {

        int drawableId = R.drawable.radar_marker_w;

        if (_status.equalsIgnoreCase("open")) {
            drawableId = R.drawable.radar_marker_g;
        } else if (_status.equalsIgnoreCase("closed")) {
            drawableId = R.drawable.radar_marker_r;
        }

        return drawableId;
    }

    /**
     * Same mapping as the 1x version, using the _2x drawables.
     */
    private int getRadarMarkerDrawableId2x(String _status) {

        int drawableId = R.drawable.radar_marker_w_2x;

        if (_status.equalsIgnoreCase("open")) {
            drawableId = R.drawable.radar_marker_g_2x;
        } else if (_status.equalsIgnoreCase("closed")) {
            drawableId = R.drawable.radar_marker_r_2x;
        }

        return drawableId;
    }

    /**
     * The fixed area-entry drawables follow the same density rule as the rest: 1x only for display
     * size 0.
     */
    private int getSKIAreaDrawableId1x() {
        return R.drawable.skiarea;
    }

    private int getSKIAreaDrawableId2x() {
        return R.drawable.skiarea_x2;
    }

    private int getSKIAreaRadarMarkerDrawableId1x() {
        return R.drawable.radar_marker_o;
    }

    private int getSKIAreaRadarMarkerDrawableId2x() {
        return R.drawable.radar_marker_o_2x;
    }

    /**
     * Used for area entries when LibProjectConstants.IS_WINTER_VERSION is false.
     */
    private int getZoneDrawableId1x() {
        return R.drawable.zone;
    }

    private int getZoneDrawableId2x() {
        return R.drawable.zone_x2;
    }
}
