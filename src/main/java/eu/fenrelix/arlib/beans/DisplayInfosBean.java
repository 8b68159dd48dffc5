package eu.fenrelix.arlib.beans;

/**
 * Screen description: width and height in pixels, the orientation code and the display-size
 * bucket (0 to 3, see Globals.getDisplaySize). All values start at 0.
 */
public class DisplayInfosBean {
	int currentWidth;
	int currentHeight;
	int currentOrientation;
	int displaySize;

	public int getCurrentWidth() {
		return currentWidth;
	}

	public void setCurrentWidth(int currentWidth) {
		this.currentWidth = currentWidth;
	}

	public int getCurrentHeight() {
		return currentHeight;
	}

	public void setCurrentHeight(int currentHeight) {
		this.currentHeight = currentHeight;
	}

	public int getCurrentOrientation() {
		return currentOrientation;
	}

	public void setCurrentOrientation(int currentOrientation) {
		this.currentOrientation = currentOrientation;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

}
