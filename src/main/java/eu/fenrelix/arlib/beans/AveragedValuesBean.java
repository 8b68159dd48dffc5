/*
 * Smooths a stream of floats with a moving average over the last three inserts, kept in a Vector.
 * Until three values are held, InsertValue returns the raw input.
 */
package eu.fenrelix.arlib.beans;

import java.util.Vector;

public class AveragedValuesBean {
	private int numMaxElements;
	private boolean averaging;
	private Vector<Float> vecValues;

	public AveragedValuesBean() {
		this.numMaxElements = 3;
		this.averaging = false;
		this.vecValues = null;

		vecValues = new Vector<Float>();
	}

	public boolean isAveraging() {
		return averaging;
	}

	public void clear() {
		vecValues.clear();
		averaging = false;
	}

	// returns the mean of the last values once the window is full, otherwise the value itself
	public float InsertValue(float _val) {
		float retval = _val;

		vecValues.add(_val);

		while (vecValues.size() > numMaxElements)
			vecValues.remove(0);

		// With inputs 2, 4, 9 the third insert returns 5.
		if (vecValues.size() == numMaxElements) {
			retval = 0;
			for (int i = 0; i < numMaxElements; i++) {
				retval = retval + vecValues.get(i);
			}

			retval = retval / numMaxElements;
		}

		return retval;
	}

	/**
	 * Throws if the vector is empty, that is, before the first insert or right after clear.
	 */
	public float getLastValue() {
		return vecValues.get(vecValues.size() - 1);
	}

}
