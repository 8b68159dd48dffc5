/*
 * Holds a delta limit of 15 and a value vector; InsertValue returns its argument unchanged.
 */
package eu.fenrelix.ds.arlib.beans;

import java.util.Vector;

public class SensorsValuesBean {
	private final int maxDelta = 15;
	private Vector<Float> vecValues = null;
	
	public SensorsValuesBean(){
	
		
	}
	
	public float InsertValue(float _val){
		return _val;
	}
}
