/*
 * Zoom controls, double-click zoom and the pause, resume and destroy calls do nothing here,
 * whereas the SDK's view shows zoom buttons and runs its renderer's lifecycle.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the map SDK's map view (a map renderer SDK that no package registry serves):
 * a plain view that holds its overlays and its controller's state; it draws no map.
 */
public class MapView extends View {
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDoubleClickZooming(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat("mapview_zoom", controller.zoom);
		if (controller.center != null) {
			outState.putInt("mapview_lat", controller.center.getLatitudeE6());
			outState.putInt("mapview_lon", controller.center.getLongitudeE6());
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		controller.zoom = savedInstanceState.getFloat("mapview_zoom", controller.zoom);
		if (savedInstanceState.containsKey("mapview_lat")) {
			controller.center = new GeoPoint(savedInstanceState.getInt("mapview_lat"),
					savedInstanceState.getInt("mapview_lon"));
		}
	}
}
