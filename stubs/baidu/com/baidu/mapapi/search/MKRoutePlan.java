package com.baidu.mapapi.search;

/*
 * Stand-in for the map SDK's route plan (a map renderer SDK that no package registry serves).
 */
public class MKRoutePlan {
	private MKRoute[] routes;

	MKRoutePlan(MKRoute... routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int i) {
		return routes[i];
	}
}
