package com.baidu.mapapi.map;

/*
 * Stand-in for the map SDK's own-position layer (a map renderer SDK that no package registry
 * serves): it holds the position data and the display mode; nothing is drawn.
 */
public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;
	private boolean compass = false;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}
}
