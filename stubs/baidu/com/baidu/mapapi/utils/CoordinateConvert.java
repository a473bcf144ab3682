package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/*
 * Stand-in for the map SDK's coordinate converter (a map renderer SDK that no package registry
 * serves). The stand-in's device position (the platform LocationManager) and the seed data
 * share one frame, so the point comes back unchanged.
 */
public class CoordinateConvert {
	public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
		return point;
	}
}
