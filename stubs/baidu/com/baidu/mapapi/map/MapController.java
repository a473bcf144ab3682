package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/*
 * Stand-in for the map SDK's view controller (a map renderer SDK that no package registry
 * serves): it keeps the centre, zoom level and span; there is no renderer to move.
 */
public class MapController {
	GeoPoint center;
	float zoom = 12;
	int latSpanE6;
	int lonSpanE6;
	boolean click = false;

	MapController() {
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void setZoom(float level) {
		zoom = level;
	}

	public void enableClick(boolean click) {
		this.click = click;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
	}
}
