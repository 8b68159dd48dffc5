/*
 * Converts Android sensor events into a compass heading in degrees and a pitch value, and writes
 * them into a SensorsBean supplied by the caller. SetSensorValues2 filters magnetic-field and
 * accelerometer vectors and derives the heading from a rotation matrix. SetSensorValues takes the
 * heading straight from the orientation sensor. Both methods feed accelerometer events into the
 * same pitch filter. Filter state lives in instance fields across calls, so one instance should
 * receive the whole event stream in order. The direction and inclination accessors read and write
 * the bean from the latest call, so they need a SetSensorValues call first.
 */
package eu.fenrelix.arlib.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import eu.fenrelix.arlib.beans.AveragedValuesBean;
import eu.fenrelix.arlib.beans.SensorsBean;
import eu.fenrelix.arlib.interfaces.SensorAccuracyChangedInterface;

public class SensorsUtils {

	static final float ALPHA_MAG = 0.50f; // factor for filtering weight

	static final float ALPHA_ACC = 0.20f; // factor for filtering weight

	public static final int GOOD_PERF_SENSOR_DELAY = 1;

	public static final int LOW_PERF_SENSOR_DELAY = 2;

	public static final int GOOD_PERF_LOOPS_REFRESH_GRID = 23;

	public static final int GOOD_PERF_PROC_INTERVAL_MILLIS = 45;

	public static final int LOW_PERF_PROC_REFRESH_GRID = 10;

	public static final int LOW_PERF_PROC_INTERVAL_MILLIS = 100;

	public static final int LOW_CPU_MAX_DISTANCE_MT = 3000;

	public static final int STD_CPU_MAX_DISTANCE_MT = 7000;

	public static final int LOW_CPU_BELOW_VALUE = 1100; // min value for low_cpu

	public static final int initialRadiusIndex = 10;

	/**
	 * Static, so a value set here is shared by every instance and caller in the process.
	 */
	public static int retrieveSensorsValuesIntervalMillis = 40;

	public static void setRetrieveSensorsValuesIntervalMillis(
			int retrieveSensorsValuesIntervalMillis) {
		SensorsUtils.retrieveSensorsValuesIntervalMillis = retrieveSensorsValuesIntervalMillis;
	}

	public static void setLoopsUntilRefreshGrid(int loopsUntilRefreshGrid) {
		SensorsUtils.loopsUntilRefreshGrid = loopsUntilRefreshGrid;
	}

	public static int loopsUntilRefreshGrid = 5;

	private static final double f180DivMathPI = 180d / Math.PI;

	/**
	 * Same value as f180DivMathPI; both convert radians to degrees.
	 */
	private static final double d360Div2mathPI = (360d / 2d) / Math.PI;

	/**
	 * Fallback inclination in radians, used instead of atan when the smoothed z component is
	 * exactly zero; d3MathPIDiv2 below is the other fallback.
	 */
	private static final double dMathPIDiv2 = Math.PI / 2;

	private static final double d3MathPIDiv2 = ((Math.PI / 2) * 3);

	private static final int matrix_size = 16;

	/**
	 * Exponentially smoothed accelerometer x and z components; each new sample moves them by
	 * kFilteringFactor (0.045) of the difference.
	 */
	private double rollingX = 0;

	private double rollingZ = 0;

	private float kFilteringFactor = 0.045f;

	/**
	 * Weight of each new heading step in SetSensorValues2; 0.5 moves the heading halfway to the
	 * new reading.
	 */
	private float kFilteringFactorMag = 0.5f;

	public float getkFilteringFactor() {
		return kFilteringFactor;
	}

	/**
	 * Smoothed heading in degrees. SetSensorValues2 keeps it in [0, 360); SetSensorValues smooths
	 * the raw heading here and a copy shifted above 180 in pseudoDirectionB, so one of the two
	 * never wraps near north.
	 */
	private volatile float pseudoDirectionA;

	private volatile float pseudoDirectionB;

	private volatile float tmpPA;

	private volatile float tmpPB;

	/**
	 * Bean from the most recent SetSensorValues call; every direction and inclination accessor
	 * goes through it.
	 */
	private SensorsBean m_sensors = null;

	private SensorAccuracyChangedInterface sensorAccuracyInterface = null;

	public void setDirection(float direction) {
		m_sensors.setOrientation(direction);
	}

	public void setRollingX(double rollingX) {
		this.rollingX = rollingX;
	}

	public double getRollingX() {
		return rollingX;
	}

	public void setRollingZ(double rollingZ) {
		this.rollingZ = rollingZ;
	}

	public double getRollingZ() {
		return rollingZ;
	}

	public float getDirection() {
		return (float) m_sensors.getOrientation();
	}

	public void setInclination(double inclination) {
		m_sensors.setPitch((float) inclination);
	}

	public double getInclination() {
		return m_sensors.getPitch();
	}

	public void setSensorAccuracyInterface(
			SensorAccuracyChangedInterface _sensorAccuracyInterface) {
		sensorAccuracyInterface = _sensorAccuracyInterface;
	}

	/**
	 * Filtered magnetic and acceleration vectors; each stays null until its first event, and a
	 * rotation matrix is computed only once both exist.
	 */
	float[] mags = null;

	float[] accels = null;

	/**
	 * 16-element buffers, which SensorManager fills as 4x4 matrices; they are reused on every
	 * event.
	 */
	float[] R = new float[matrix_size];

	float[] remappedR = new float[matrix_size];

	float[] outR = new float[matrix_size];

	float[] I = new float[matrix_size];

	AveragedValuesBean avgBean = new AveragedValuesBean();

	/**
	 * Maps the accuracy code to a true or false callback. Sensor types other than orientation and
	 * accelerometer, and any other accuracy code, produce no callback.
	 */
	public void TestSensorAccuracy(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_ORIENTATION
				|| sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			switch (accuracy) {
			case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
			case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:

				if (sensorAccuracyInterface != null)
					sensorAccuracyInterface.AccuracyChanged(true);
				break;
			case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
			case SensorManager.SENSOR_STATUS_UNRELIABLE:
				if (sensorAccuracyInterface != null)
					sensorAccuracyInterface.AccuracyChanged(false);
				break;
			}
		}
	}

	// Exponential low-pass filter: moves each output value towards the input
	// by the factor alpha; with no previous output the input is returned as is
	protected float[] lowPass(float[] input, float[] output, float alpha) {
		if (output != null) {
			for (int i = 0; i < input.length; i++) {
				// Example: alpha 0.5, previous 10 and input 20 give 15.
				output[i] = output[i] + alpha * (input[i] - output[i]);
			}
			return output;
		} else {
			return input;
		}
	}

	/**
	 * sets localDirection to -1000 as a marker meaning no heading was produced by this event.
	 */
	public SensorsBean SetSensorValues2(SensorEvent evt, SensorsBean _sensorBean) {
		float localDirection = -1000f;

		m_sensors = _sensorBean;

		if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			// The clone keeps the stored filter state apart from the event's values array, because
			// lowPass returns the input array itself on the first call.
			mags = lowPass(evt.values.clone(), mags, ALPHA_MAG);
			if (mags != null && accels != null) {

				// Returns false when no matrix can be formed (for example in free fall); the
				// heading is then left unchanged for this event.
				boolean success = SensorManager.getRotationMatrix(R, I, accels,
						mags);
				if (success) {
					float[] orientation = new float[3];

					// Remapping with X and Z measures the azimuth along the device's back axis,
					// for a device held upright.
					SensorManager.remapCoordinateSystem(R,
							SensorManager.AXIS_X, SensorManager.AXIS_Z,
							remappedR);

					/* Orientation contains azimuth, pitch and roll */
					SensorManager.getOrientation(remappedR, orientation);

					// Radians become whole degrees, shifted by -90; the next line wraps into [0,
					// 360), since Java's % keeps a negative sign. Example: azimuth 45 gives -45,
					// then 315.
					float tmp = Math.round(Math.toDegrees(orientation[0])) - 90;
					tmp = (tmp + 360) % 360;

					// The filter steps the short way round (-180 to 180), so 359 and 1 average to
					// 0, not 180.
					float step = ((tmp - pseudoDirectionA) % 360 + 540) % 360 - 180;
					// Example: pseudoDirectionA 350 and tmp 10 give step 20 and new value (350 +
					// 10 + 360) % 360 = 0.
					pseudoDirectionA = (pseudoDirectionA + kFilteringFactorMag * step + 360) % 360;

					setDirection(pseudoDirectionA);
					// Reading the value back from the bean also replaces the -1000 marker, which
					// enables the final copy below.
					localDirection = getDirection();

				}
			}

		} else if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			accels = lowPass(evt.values.clone(), accels, ALPHA_ACC);

			setRollingZ(evt.values[2] * getkFilteringFactor() + getRollingZ()
					* (1.0 - getkFilteringFactor()));
			setRollingX(evt.values[0] * getkFilteringFactor() + getRollingX()
					* (1.0 - getkFilteringFactor()));
			// atan(x/z) gives radians in (-90, 90) degrees; a zero z avoids division and picks 90
			// or 270 degrees instead. Each setInclination stores into the bean's pitch as a float.
			if (getRollingZ() != 0) {
				setInclination(Math.atan(getRollingX() / getRollingZ()));
			} else if (getRollingX() < 0) {
				setInclination(dMathPIDiv2);
			} else if (getRollingX() >= 0) {
				setInclination(d3MathPIDiv2);
			}
			setInclination(getInclination() * f180DivMathPI);

			// Shifts by 90 toward zero. Example: x = 1, z = 1 gives atan 45, so pitch -45; x = -1
			// gives 45. The 270 fallback ends at 180.
			if (getInclination() < 0) {
				setInclination(getInclination() + 90);
			} else {
				setInclination(getInclination() - 90);
			}
		}

		// Reached only after a heading event; accelerometer events have already updated pitch
		// through setInclination.
		if (localDirection != -1000f) {
			m_sensors.setLocalDirection(localDirection);
			m_sensors.setOrientation(localDirection);
			m_sensors.setPitch((float) getInclination());
		}

		return m_sensors;
	}

	/**
	 * Heading comes from values[0] of the orientation sensor, in degrees.
	 */
	public SensorsBean SetSensorValues(SensorEvent evt, SensorsBean _sensorBean) {
		float localDirection = -1000f;

		m_sensors = _sensorBean;

		float[] vals = evt.values.clone();

		if (evt.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			tmpPA = vals[0];
			if (vals[0] > 180) {
				tmpPB = vals[0];
			} else {
				// Headings up to 180 are moved up by 360, so tmpPB lies in (180, 540] and readings
				// around north such as 355 and 5 become 355 and 365.
				tmpPB = vals[0] + 360;
			}

			pseudoDirectionA = (float) (tmpPA * getkFilteringFactor() + pseudoDirectionA
					* (1.0 - getkFilteringFactor()));
			pseudoDirectionB = (float) (tmpPB * getkFilteringFactor() + pseudoDirectionB
					* (1.0 - getkFilteringFactor()));

			// Near north (below 90 or above 270) the shifted filter B is used, which does not jump
			// across 0; elsewhere A is used. Below 90, B minus 360 brings the value back near 0.
			if (vals[0] < 90) {
				setDirection(pseudoDirectionB - 360);
			} else {
				if (vals[0] > 270) {
					setDirection(pseudoDirectionB);
				} else {
					setDirection(pseudoDirectionA);
				}
			}

			// B minus 360 can be negative; example B = 358 gives -2, stored as 358.
			if (getDirection() < 0) {
				localDirection = 360 + getDirection();
			} else {
				localDirection = getDirection();
			}
		} else if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			setRollingZ(vals[2] * getkFilteringFactor() + getRollingZ()
					* (1.0 - getkFilteringFactor()));
			setRollingX(vals[0] * getkFilteringFactor() + getRollingX()
					* (1.0 - getkFilteringFactor()));
			if (getRollingZ() != 0) {
				setInclination(Math.atan(getRollingX() / getRollingZ()));
			} else if (getRollingX() < 0) {
				setInclination(dMathPIDiv2);
			} else if (getRollingX() >= 0) {
				setInclination(d3MathPIDiv2);
			}
			setInclination(getInclination() * f180DivMathPI);

			if (getInclination() < 0) {
				setInclination(getInclination() + 90);
			} else {
				setInclination(getInclination() - 90);
			}
		}

		if (localDirection != -1000f) {
			m_sensors.setLocalDirection(localDirection);
			m_sensors.setOrientation(localDirection);
			m_sensors.setPitch((float) getInclination());
		}

		return m_sensors;
	}

	/**
	 * Adds 360 before %, since Java's % keeps the sign. Example: -30 gives 330 and 370 gives 10;
	 * inputs below -360 stay negative (-400 gives -40).
	 */
	public static float Normalize0_360(float _val) {
		return (_val + 360) % 360;
	}

	public static double Normalize0_360(double _val) {
		return (_val + 360) % 360;
	}

}
