/*
 * Callback that receives the id of a touched item.
 */
package eu.fenrelix.arlib.interfaces;

public interface CustomTouchListener {
	
	public void onTouchItem(String id);

}
