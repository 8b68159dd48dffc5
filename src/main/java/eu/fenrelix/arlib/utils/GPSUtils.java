package eu.fenrelix.arlib.utils;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import eu.fenrelix.arlib.beans.SensorsBean;
import eu.fenrelix.arlib.interfaces.GPSLocalizationSettingChanged;
import eu.fenrelix.arlib.interfaces.LocationChangedInterface;
import eu.fenrelix.arlib.interfaces.NetworkLocalizationSettingChanged;

/**
 * Small utility class to easily manage GPS accuracy/settings changes. 
 */
public class GPSUtils 
{
    /** The minimum GPS signal accuracy seen as ideal for AR */
    private static final float MAX_ALLOWED_ACCURACY = 64.0f;  
	   
	/**
	 * These are read once in StartListener, then kept current by the provider enabled/disabled
	 * callbacks.
	 */
	private boolean GPSLocalizationSettingEnabled = false; // is gps enabled/disabled in device's settings/options
	private boolean NetworkLocalizationSettingEnabled = false; // is network enabled/disabled in device's settings/options
	/**
	 * These become true on the first fix from that provider. They become false only when that
	 * provider is disabled; StopListener leaves them as they are.
	 */
	private boolean GPSLocalizationIsWorking = false; // is gps localization actually working?
	private boolean NetworkLocalizationIsWorking = false; // is network localization actually working?
	
    /** A simple flag to check whether the sensors are already providing data */
    private boolean m_SensorWorking = false;
    
    /** 
     * This is the location manager used for sensor setup and retrieving information about it.
     */
    private static LocationManager m_locationManager = null;
    /** Gps location listener */
	private LocationListener m_locationListenerGps;
	/** Network location listener */
	private LocationListener m_locationListenerNetwork;

	/** Time intervals related to location reads (in milliseconds) */
    public final static int PositionIntervalMillis = 2000;
    /**
     * 2000 * 2 = 4000 ms.
     */
    public final static int TestLocalizationIntervalMillis = PositionIntervalMillis*2;

	
	private LocationChangedInterface locationChanged = null;
	private GPSLocalizationSettingChanged gpsLocalizationSettingChanged = null;
	private NetworkLocalizationSettingChanged networkLocalizationSettingChanged = null;	

	/** Easy access to sensor data has already been implemented into the proper bean */
	public SensorsBean m_sensors; 


	/**
	 * Default constructor.
	 * @param _sensors Need a reference to a proper SensorsBean instance to manage sensor data
	 */
	public GPSUtils(SensorsBean _sensors)
	{		
		m_sensors = _sensors;
	}

	/**
     * Implements general setter for sensor data management behavior
	 * @param l
	 */
	public void setOnLocationChanged(LocationChangedInterface l) 
	{
		locationChanged=l;
	}	
	
	public void setOnGPSLocalizationSettingChanged(GPSLocalizationSettingChanged l)
	{
		gpsLocalizationSettingChanged = l;
	}		
	
	public void setOnNetworkLocalizationSettingChanged(NetworkLocalizationSettingChanged l)
	{
		networkLocalizationSettingChanged = l;
	}	
	
	public boolean isGPSLocalizationSettingEnabled()
	{
		return GPSLocalizationSettingEnabled;
	}
	
	public boolean isNetworkLocalizationSettingEnabled()
	{
		return NetworkLocalizationSettingEnabled;
	}	
		
	public boolean isGPSLocalizationWorking()
	{
		return GPSLocalizationIsWorking;
	}
		
	/**
	 * A network fix counts only while the caller also reports being online.
	 */
	public boolean isNetworkLocalizationWorking(boolean _isOnline)
	{
		return (NetworkLocalizationIsWorking && _isOnline);
	}	
	
	public boolean isSensorWorking() 
	{
		return m_SensorWorking;
	}

    /**
     * GPS alone is enough; network also needs the caller to be online.
     */
    public boolean isLocalizationEnabled(boolean _isOnLine)
    {
    	return (isGPSLocalizationSettingEnabled() || (isNetworkLocalizationSettingEnabled() && _isOnLine));
    }
    
    public boolean isLocalizationWorking(boolean _isOnline)
    {
    	return (isGPSLocalizationWorking() || isNetworkLocalizationWorking(_isOnline));
    }    

    /**
     * Let's start our activity. Initializes location listener for both gps and network providers.
     * @param _context Application context, needed to initialize location providers.
     */
	public void StartListener(Context _context)
	{
		//let's start only if sensors aren't working yet
		if (!m_SensorWorking)
		{			
			// The manager is static, so it is shared by every GPSUtils instance and overwritten by
			// each start.
			m_locationManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
								
			//save the GPS and network settings
			GPSLocalizationSettingEnabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Read before the listeners are registered; later changes arrive only through the
			// callbacks.
			NetworkLocalizationSettingEnabled = m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			m_locationListenerGps = new LocationListener()
			{
				@Override
            	public void onLocationChanged(final Location location)
				{
                    /**
                     * Invoked when GPS location data are retrieved. 
                     * Updates current GPS bean data and informs subscribed objects about it.
                     * @param location
                     * @see eu.fenrelix.arlib.beans.BeanLocation
                     */
					GeomagneticField geoMagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
					// Both listeners write into the same SensorsBean, so the latest fix from
					// either provider replaces the previous one. The location is stored before
					// notifying, so the callback sees this fix.
					m_sensors.setLocation(location);
					m_sensors.setGmf(geoMagneticField);
					GPSLocalizationIsWorking = true;
					
					if (locationChanged!=null)
						locationChanged.onLocationChanged(m_sensors.getLocation());
				}
				 
				@Override
				public void onProviderDisabled(String provider)
				{
					// Disabling clears both flags. Enabling restores only the setting flag; the
					// working flag returns only with the next fix.
					GPSLocalizationSettingEnabled = false;
					GPSLocalizationIsWorking = false;
					
					if (gpsLocalizationSettingChanged!=null)
						gpsLocalizationSettingChanged.onGPSLocalizationSettingChanged(false);
				}
				 
				@Override
				public void onProviderEnabled(String provider)
				{
					GPSLocalizationSettingEnabled = true;
					
					if (gpsLocalizationSettingChanged!=null)
						gpsLocalizationSettingChanged.onGPSLocalizationSettingChanged(true);
				}
				 
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras)
				{
				}

				
			};
			
			m_locationListenerNetwork = new LocationListener()
			{
				@Override
            	public void onLocationChanged(final Location location)
				{
					/**
					 * Invoked when Network location data are retrieved. 
					 * Updates current Network bean data and informs subscribed objects about it.
					 * @param location
					 * @see eu.fenrelix.arlib.beans.BeanLocation
					 */
					GeomagneticField geoMagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
					m_sensors.setLocation(location);
					m_sensors.setGmf(geoMagneticField);
					NetworkLocalizationIsWorking = true;
					
					if (locationChanged!=null)
						locationChanged.onLocationChanged(m_sensors.getLocation());
				}
				 
				@Override
				public void onProviderDisabled(String provider)
				{
					// Only the flags change here; networkLocalizationSettingChanged is not called
					// on disable.
					Log.d("DS_AR","network provider disabled!!");
					NetworkLocalizationSettingEnabled = false;
					NetworkLocalizationIsWorking = false;					
				}
				 
				@Override
				public void onProviderEnabled(String provider)
				{
					NetworkLocalizationSettingEnabled = true;
					
					if (networkLocalizationSettingChanged!=null)
						networkLocalizationSettingChanged.onNetworkLocalizationSettingChanged(true);
				}
				 
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras)
				{
				}

				
			};			
		 
			// Updates come at least 2000 ms and 10 m apart. Network is registered before GPS. If
			// the network call throws, for example because the provider is absent or permission is
			// missing, m_SensorWorking stays false.
			m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, PositionIntervalMillis, 10, m_locationListenerNetwork);			
			// Set once the network listener is registered, so StopListener removes it even if the
			// GPS call throws, and a repeated StartListener does nothing until StopListener runs.
			m_SensorWorking = true;
			m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,PositionIntervalMillis, 10, m_locationListenerGps);
		}
	}

    /**
     * Stops receiving location updates from both providers.
     * @param _context Application context
     */
	public void StopListener(Context _context)
	{
        // If the sensors are already active, just remove the listeners
		if (m_SensorWorking)
		{
			
			// Uses the manager saved by StartListener.
			m_locationManager.removeUpdates(m_locationListenerGps);
			m_locationManager.removeUpdates(m_locationListenerNetwork);
			
			// The flags and the last location stored in the SensorsBean keep their values after
			// stopping.
			m_SensorWorking = false;
		}
	}
}
