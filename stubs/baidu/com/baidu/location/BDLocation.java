package com.baidu.location;

import android.location.Location;

/*
 * Stand-in for the location SDK's fix (a device SDK that no package registry serves): the
 * platform position handed on by LocationClient.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private float derect;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		derect = location.getBearing();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy of the fix in metres. */
	public float getRadius() {
		return radius;
	}

	/** Bearing in degrees. */
	public float getDerect() {
		return derect;
	}
}
