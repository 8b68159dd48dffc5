/*
 * Holds the device's heading, tilt, screen state, search radius and position for the AR code,
 * together with values derived from them. setOrientation stores a heading and recomputes its
 * radian and radar-grid forms, so those getters stay consistent only if headings go through it.
 * Position and declination depend on the global LibARConstants.CURRENT_LOCATION_SOURCE: sensor
 * mode uses whatever setLocation and setGmf supplied, and the other modes use fixed constants.
 * arrRadiusValues must be set before setRadiusKMIndex.
 */
package eu.fenrelix.arlib.beans;

import android.hardware.GeomagneticField;
import android.location.Location;

import eu.fenrelix.arlib.constants.LibARConstants;
import eu.fenrelix.arlib.utils.SensorsUtils;

/**
 * Storage for all the sensors' related infos necessary for AR.
 */
public class SensorsBean 
{
	/**
	 * Filled only by setLocation in sensor mode; it stays null until then, and getLocation returns
	 * it as is.
	 */
	private BeanLocation location = null;
	private double orientation = 0;
	private double radianOrientation = 0;
	/**
	 * Recomputed by calculateRadarGridOrientation each time setOrientation runs.
	 */
	private double radarGridOrientation = 0;
	private float localDirection;
	private float roll = 0;
	private float pitch = 0;
	/**
	 * Stays at 3500 m until setRadiusKMIndex is called. It does not depend on arrRadiusValues.
	 */
	private double radiusMt = 3500;
	

	/**
	 * Radius choices in kilometres, indexed by radiusIndex; setRadiusKMIndex multiplies the chosen
	 * entry by 1000.
	 */
	private double[] arrRadiusValues = null;
	private int radiusIndex = 0;	

	private int screenRotation;
	private int screenOrientation;
	
	/**
	 * Set by setGmf; while it is null, sensor-mode declination is 0.
	 */
	GeomagneticField gmf = null;
	
	/**
	 * Shifts the heading by 90 degrees, normalizes it with SensorsUtils.Normalize0_360, then
	 * mirrors it; for example 30 becomes 120, and if normalization leaves that unchanged the
	 * result is 240.
	 */
	public double calculateRadarGridOrientation(double _orientation)
	{
		_orientation = SensorsUtils.Normalize0_360(_orientation+90);
		//border must now be inverted
		return (360-_orientation);
	}
	
	// getters & setters
	public double getRadianOrientation()
	{
		return radianOrientation;
	}
	
	public double[] getArrRadiusValues()
	{
		return arrRadiusValues;
	}
	
	public void setArrRadiusValues(double[] _arrRadiusValues)
	{
		arrRadiusValues=_arrRadiusValues;
	}
	
	public int getScreenRotation()
	{
		return screenRotation; 
	}
	
	public void setScreenRotation(int _screenRotation)
	{
		screenRotation=_screenRotation;
	}
	
	public int getScreenOrientation()
	{
		return screenOrientation; 
	}
	
	public void setScreenOrientation(int _screenOrientation)
	{
		screenOrientation=_screenOrientation;
	}
	
	public double getRadiusMt()
	{
		return radiusMt;
	}

	public int getRadiusKMIndex()
	{
		return radiusIndex;
	}
	
	/**
	 * Requires arrRadiusValues to be set and the index to lie within it, otherwise the array
	 * access throws after radiusIndex has already been updated. An entry of 3.5 gives 3500 m.
	 */
	public void setRadiusKMIndex(int _radiusIndex)
	{
		radiusIndex=_radiusIndex;
		radiusMt=arrRadiusValues[_radiusIndex]*1000;
	}
	
	/**
	 * Picks the declination for the current location source; a source value outside the four
	 * handled cases leaves it at 0.
	 */
	public float getDeclination()
	{
		float ret=0;

		switch (LibARConstants.CURRENT_LOCATION_SOURCE)
		{
			case LibARConstants.USE_SENSOR_LOCATION:
			{
				if (gmf==null)
					ret=0;
				else
					ret=gmf.getDeclination();
				break;
			}
			case LibARConstants.USE_FIXED_DEV_LOCATION:
			{
				ret=LibARConstants.DefWorkDeclination;
				break;
			}
			case LibARConstants.USE_FIXED_SES_LOCATION:
			{
				ret=LibARConstants.DefSestriereDeclination;
				break;
			}
			case LibARConstants.USE_FIXED_DS_LOCATION:
			{
				ret=LibARConstants.DefSuperskiDeclination;
				break;
			}
		}		
		
		return ret;			
	}
	
	public void setGmf(GeomagneticField _gmf)
	{
		gmf=_gmf;
	}
	
	public float getRoll()
	{
		return roll;
	}
	
	public void setRoll(float _roll)
	{
		roll=_roll;
	}

	public float getPitch()
	{
		return pitch;
	}
	
	public void setPitch(float _pitch)
	{
		pitch=_pitch;
	}

	
	/**
	 * Sensor mode returns the stored bean, possibly null; each fixed mode builds a fresh bean on
	 * every call, with radians and the cosine and sine of latitude precomputed, wrapping a
	 * Location whose provider is named fix.
	 */
	public BeanLocation getLocation() 
	{
		BeanLocation loc=null;
		switch (LibARConstants.CURRENT_LOCATION_SOURCE)
		{
			case LibARConstants.USE_SENSOR_LOCATION:
			{
				loc=location;
				break;
			}
			case LibARConstants.USE_FIXED_DEV_LOCATION:
			{
				loc = new BeanLocation();
				
				loc.setAltitude(LibARConstants.DefWorkAltitude);
				loc.setLatitude(LibARConstants.DefWorkLatitude);
				loc.setLongitude(LibARConstants.DefWorkLongitude);
				loc.setLatitudeInRadians(Math.toRadians(loc.getLatitude()));
				loc.setLongitudeInRadians(Math.toRadians(loc.getLongitude()));
				loc.setCosLatitudeInRadians(Math.cos(loc.getLatitudeInRadians()));
				loc.setSinLatitudeInRadians(Math.sin(loc.getLatitudeInRadians()));
				Location fixLoc=new Location("fix");
				fixLoc.setAltitude(loc.getAltitude());
				fixLoc.setLatitude(loc.getLatitude());
				fixLoc.setLongitude(loc.getLongitude());
				loc.setLocation(fixLoc);
				break;
			}
			case LibARConstants.USE_FIXED_SES_LOCATION:
			{
				loc = new BeanLocation();
				
				loc.setAltitude(LibARConstants.DefSestriereAltitude);
				loc.setLatitude(LibARConstants.DefSestriereLatitude);
				loc.setLongitude(LibARConstants.DefSestriereLongitude);
				loc.setLatitudeInRadians(Math.toRadians(loc.getLatitude()));
				loc.setLongitudeInRadians(Math.toRadians(loc.getLongitude()));
				loc.setCosLatitudeInRadians(Math.cos(loc.getLatitudeInRadians()));
				loc.setSinLatitudeInRadians(Math.sin(loc.getLatitudeInRadians()));
				Location fixLoc=new Location("fix");
				fixLoc.setAltitude(loc.getAltitude());
				fixLoc.setLatitude(loc.getLatitude());
				fixLoc.setLongitude(loc.getLongitude());
				loc.setLocation(fixLoc);
				break;
			}
			case LibARConstants.USE_FIXED_DS_LOCATION:
			{
				loc = new BeanLocation();
				
				loc.setAltitude(LibARConstants.DefSuperskiAltitude);
				loc.setLatitude(LibARConstants.DefSuperskiLatitude);
				loc.setLongitude(LibARConstants.DefSuperskiLongitude);
				loc.setLatitudeInRadians(Math.toRadians(loc.getLatitude()));
				loc.setLongitudeInRadians(Math.toRadians(loc.getLongitude()));
				loc.setCosLatitudeInRadians(Math.cos(loc.getLatitudeInRadians()));
				loc.setSinLatitudeInRadians(Math.sin(loc.getLatitudeInRadians()));
				Location fixLoc=new Location("fix");
				fixLoc.setAltitude(loc.getAltitude());
				fixLoc.setLatitude(loc.getLatitude());
				fixLoc.setLongitude(loc.getLongitude());
				loc.setLocation(fixLoc);
				break;
			}
		}
		
		return loc;
	}

	/**
	 * Does nothing unless the source is sensor mode, so fixed modes keep their constants;
	 * _location must be non-null. The radian and trig values are computed once here rather than on
	 * every read.
	 */
	public void setLocation(Location _location) 
	{
		if (LibARConstants.CURRENT_LOCATION_SOURCE==LibARConstants.USE_SENSOR_LOCATION)
		{
			BeanLocation loc = new BeanLocation();
			loc.setAltitude(_location.getAltitude());
			loc.setLatitude(_location.getLatitude());
			loc.setLongitude(_location.getLongitude());
			loc.setLatitudeInRadians(Math.toRadians(loc.getLatitude()));
			loc.setLongitudeInRadians(Math.toRadians(loc.getLongitude()));
			loc.setCosLatitudeInRadians(Math.cos(loc.getLatitudeInRadians()));
			loc.setSinLatitudeInRadians(Math.sin(loc.getLatitudeInRadians()));
			loc.setLocation(_location);
			this.location = loc;
		}
	}
	
	
	public double getOrientation() 
	{
		return orientation;
	}

	public double getRadarGridOrientation()
	{
		return radarGridOrientation;
	}
	
	/**
	 * The heading is stored first because both derived values are computed from it.
	 */
	public void setOrientation(float _orientation) 
	{
		orientation = _orientation;
		radarGridOrientation= calculateRadarGridOrientation(orientation);
		radianOrientation=Math.toRadians(orientation);
	}

	
	public void setLocalDirection(float azimuth)
	{
		this.localDirection=azimuth;
	}
	
	public float getLocalDirection()
	{
		return localDirection;
	}

	/**
	 * Converts orientation on each call, giving the same value radianOrientation holds.
	 */
	public double getRadiansNONPoiOrientation() {
		return Math.toRadians(orientation);
	}
}
