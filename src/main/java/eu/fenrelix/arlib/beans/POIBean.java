/*
 * Stores one point of interest: location, bearing, distance from the observer, altitude and
 * distance correction values, text and lift details, drawable ids, tap flags and
 * azimuth/inclination. Most members are plain getter/setter pairs. setBearingForPOILocation keeps
 * two bearing fields in step by deriving degrees from the radian value, so the degree field has no
 * setter of its own. The constructor sets idLiftType to 1 and query4Insert to an empty string;
 * other fields start at 0, false or null.
 */
package eu.fenrelix.arlib.beans;

public class POIBean {
	BeanLocation location;
	double altitudeCorrector;
	double percAltitude;
	/**
	 * Starts as "" rather than null, so getQuery4Insert never returns null unless null is set
	 * explicitly.
	 */
	String query4Insert;
	double bearingForPOILocation;
	/**
	 * Derived copy of bearingForPOILocation, updated only inside setBearingForPOILocation.
	 */
	double bearingDegreesForPOILocation;
	float distanceFromObserver;
	String idPoint;
	String title;
	String descr;
	
	/**
	 * Declared without an initialiser; the constructor sets it to 1.
	 */
	int idLiftType;
	String liftType;
	String skiArea;
	String status;
	String imgDetail;
	
	/**
	 * Resource id that reads 0 until setPOIdrawableId is called.
	 */
	int POIdrawableId;

	int RadarMarkerdrawableId;
	
	/**
	 * Both flags start false and change only through their setters.
	 */
	boolean activityPOI = false;
	boolean blockPOITap = false;

	int idPointType;	
	
	/**
	 * These numeric values start at 0 and stay there until their setters are called.
	 */
	double percDistance = 0;

	double distanceCorrector = 0;	
	float azimuth = 0;

	float inclination = 0;
	
	public boolean isBlockPOITap() {
		return blockPOITap;
	}

	public void setBlockPOITap(boolean blockPOITap) {
		this.blockPOITap = blockPOITap;
	}	
	
	public boolean isActivityPOI() {
		return activityPOI;
	}

	public void setActivityPOI(boolean activityPOI) {
		this.activityPOI = activityPOI;
	}	
	
	/**
	 * Field initialisers run before this body, so the flag and numeric defaults above are already
	 * in place here.
	 */
	public POIBean(){
		this.idLiftType = 1;
		this.query4Insert = "";
	}

	public float getAzimuth() {
		return azimuth;
	}
	
	public void setAzimuth(float _val) {
		this.azimuth = _val;
	}
	
	public float getInclination() {
		return inclination;
	}
	
	public void setInclination(float _val) {
		this.inclination = _val;
	}	
	
	
	public double getDistanceCorrector() {
		return distanceCorrector;
	}

	public void setDistanceCorrector(double distanceCorrector) {
		this.distanceCorrector = distanceCorrector;
	}

	public double getPercDistance() {
		return percDistance;
	}

	public void setPercDistance(double percDistance) {
		this.percDistance = percDistance;
	}

	public double getAltitudeCorrector() {
		return altitudeCorrector;
	}

	public void setAltitudeCorrector(double altitudeCorrector) {
		this.altitudeCorrector = altitudeCorrector;
	}

	public double getPercAltitude() {
		return percAltitude;
	}

	public void setPercAltitude(double percAltitude) {
		this.percAltitude = percAltitude;
	}

	public String getQuery4Insert() {
		return query4Insert;
	}

	public void setQuery4Insert(String query4Insert) {
		this.query4Insert = query4Insert;
	}

	public double getBearingForPOILocation() {
		return bearingForPOILocation;
	}
	
	public double getBearingDegreesForPOILocation() {
		return bearingDegreesForPOILocation;
	}	
	
	/**
	 * The input is treated as radians because Math.toDegrees is applied to it: PI/2 stores 90.0 as
	 * degrees. The radian field must be assigned first, because the conversion reads it back.
	 */
	public void setBearingForPOILocation(double _bearingForPOILocation) {
		this.bearingForPOILocation = _bearingForPOILocation;
		this.bearingDegreesForPOILocation = Math.toDegrees(this.bearingForPOILocation);
	}

	public int getPOIdrawableId() {
		return POIdrawableId;
	}

	/**
	 * The parameter differs from the field only by case, so the bare name refers to the field.
	 */
	public void setPOIdrawableId(int pOIdrawableId) {
		POIdrawableId = pOIdrawableId;
	}	
	
	public int getRadarMarkerdrawableId() {
		return RadarMarkerdrawableId;
	}

	public void setRadarMarkerdrawableId(int radarMarkerdrawableId) {
		RadarMarkerdrawableId = radarMarkerdrawableId;
	}

	public float getDistanceFromObserver() {
		return distanceFromObserver;
	}

	public void setDistanceFromObserver(float _distanceFromObserver) {
		this.distanceFromObserver = _distanceFromObserver;
	}	
	
	public BeanLocation getLocation() {
		return location;
	}

	public void setLocation(BeanLocation location) {
		this.location = location;
	}

	public String getIdPoint() {
		return idPoint;
	}

	public void setIdPoint(String idPoint) {
		this.idPoint = idPoint;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}
	
	public int getIdLiftType() {
		return idLiftType;
	}

	public void setIdLiftType(int idLiftType) {
		this.idLiftType = idLiftType;
	}
	
	public String getLiftType() {
		return liftType;
	}
	
	public void setLiftType(String liftType) {
		this.liftType = liftType;
	}
	
	public String getSkiArea() {
		return skiArea;
	}

	public void setSkiArea(String skiArea) {
		this.skiArea = skiArea;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}	
	
	public String getImgDetail() {
		return imgDetail;
	}

	public void setImgDetail(String imgDetail) {
		this.imgDetail = imgDetail;
	}	
	
	public int getIdPointType() {
		return idPointType;
	}

	public void setIdPointType(int idPointType) {
		this.idPointType = idPointType;
	}	
	
}
