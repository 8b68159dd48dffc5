// Stand-in for com.google.android.maps.MapView (the old Google Maps v1 add-on, not served by any
// registry). No map tiles: a plain view that keeps its overlays, centre, zoom and satellite flag,
// places each overlay item's marker with a Web-Mercator projection around the centre, draws the
// markers and hands a tap on a marker to ItemizedOverlay.onTap(index).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	/**
	 * Side in pixels of the whole world at zoom level 0.
	 */
	private static final int TILE_SIZE = 256;

	GeoPoint m_center = new GeoPoint(0, 0);
	int m_zoom = 1;
	private boolean m_satellite = false;
	private final List<Overlay> m_overlays = new ArrayList<Overlay>();
	private final MapController m_controller = new MapController(this);

	/**
	 * @param apiKey the Maps key; not used, no tiles are loaded
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return m_controller;
	}

	/**
	 * The live list of overlays, drawn in order (the last one on top).
	 */
	public List<Overlay> getOverlays() {
		return m_overlays;
	}

	/**
	 * Does nothing: no zoom buttons are drawn.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Satellite or plain map; shown by the background colour.
	 */
	public void setSatellite(boolean on) {
		m_satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return m_satellite;
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public GeoPoint fromPixels(int x, int y) {
				double world = worldSize();
				double wx = worldX(m_center) + x - getWidth() / 2;
				double wy = worldY(m_center) + y - getHeight() / 2;
				double lon = wx / world * 360.0 - 180.0;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / world))));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
			}
		};
	}

	/**
	 * Test helper (not in the real API): the bounds, in this view's pixels, of the marker of
	 * item itemIndex of the overlay at overlayIndex in getOverlays() (an ItemizedOverlay).
	 * A tap (ACTION_DOWN + ACTION_UP) at its centre reaches that item's onTap.
	 */
	public Rect getMarkerBounds(int overlayIndex, int itemIndex) {
		return ((ItemizedOverlay<?>) m_overlays.get(overlayIndex)).markerBounds(this, itemIndex);
	}

	/**
	 * Pixel of the point in this view.
	 */
	Point toPixels(GeoPoint point) {
		return new Point((int) Math.round(worldX(point) - worldX(m_center)) + getWidth() / 2,
				(int) Math.round(worldY(point) - worldY(m_center)) + getHeight() / 2);
	}

	private double worldSize() {
		return TILE_SIZE * Math.pow(2, m_zoom);
	}

	private double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint point) {
		double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * worldSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(m_satellite ? Color.rgb(46, 74, 52) : Color.rgb(236, 232, 220));
		for (Overlay overlay : m_overlays) {
			overlay.draw(canvas, this);
		}
	}

	/**
	 * A touch that ends (ACTION_UP) on a marker is offered to the overlays from the top one
	 * down, until one handles it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = m_overlays.size() - 1; i >= 0; i--) {
				if (m_overlays.get(i).tap(this, (int) event.getX(), (int) event.getY())) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
