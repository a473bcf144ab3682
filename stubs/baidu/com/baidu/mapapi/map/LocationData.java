package com.baidu.mapapi.map;

/*
 * Stand-in for the map SDK's own-position data (a map renderer SDK that no package registry
 * serves).
 */
public class LocationData {
	public double latitude;
	public double longitude;
	/** Accuracy in metres. */
	public float accuracy;
	/** Bearing in degrees. */
	public float direction;
}
