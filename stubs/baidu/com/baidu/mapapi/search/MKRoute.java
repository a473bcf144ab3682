package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/*
 * Stand-in for the map SDK's route (a map renderer SDK that no package registry serves):
 * the stand-in's route joins its start and end points.
 */
public class MKRoute {
	private GeoPoint start;
	private GeoPoint end;

	MKRoute(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
