/*
 * Callback told whether sensor accuracy has reached its maximum level.
 */
package eu.fenrelix.arlib.interfaces;

public interface SensorAccuracyChangedInterface 
{
	public void AccuracyChanged(boolean maxLevelAccuracy);
}
