// Stand-in for com.google.android.maps.ItemizedOverlay (the old Google Maps v1 add-on, not served
// by any registry): draws the default marker at each item's point and hands a tap on a marker to
// onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable m_defaultMarker;
	/**
	 * Items read by the last populate().
	 */
	private final ArrayList<Item> m_items = new ArrayList<Item>();

	/**
	 * @param defaultMarker the marker drawn for every item; its bounds place it relative to the
	 * item's point (see boundCenterBottom)
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
		m_defaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds of the drawable so that the middle of its bottom edge is on the point.
	 * @return the same drawable
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	/**
	 * Reads the items again: createItem(i) for each i below size().
	 */
	protected final void populate() {
		m_items.clear();
		for (int i = 0; i < size(); i++) {
			m_items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	/**
	 * The item at position, as read by the last populate().
	 */
	public final Item getItem(int position) {
		return m_items.get(position);
	}

	public abstract int size();

	/**
	 * Called when the marker of item index is tapped.
	 * @return true if the tap was handled; false by default
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Bounds of the marker of item index in the view's pixels.
	 */
	Rect markerBounds(MapView mapView, int index) {
		Point p = mapView.toPixels(m_items.get(index).getPoint());
		Rect bounds = new Rect(m_defaultMarker.getBounds());
		bounds.offset(p.x, p.y);
		return bounds;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Rect own = new Rect(m_defaultMarker.getBounds());
		for (int i = 0; i < m_items.size(); i++) {
			m_defaultMarker.setBounds(markerBounds(mapView, i));
			m_defaultMarker.draw(canvas);
		}
		m_defaultMarker.setBounds(own);
	}

	/**
	 * The topmost marker under (x, y), if any, is handed to onTap.
	 */
	@Override
	boolean tap(MapView mapView, int x, int y) {
		for (int i = m_items.size() - 1; i >= 0; i--) {
			if (markerBounds(mapView, i).contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
