package com.baidu.mapapi.search;

/*
 * Stand-in for the map SDK's driving search result (a map renderer SDK that no package registry
 * serves).
 */
public class MKDrivingRouteResult {
	private MKPlanNode start;
	private MKRoutePlan[] plans;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan... plans) {
		this.start = start;
		this.plans = plans;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int i) {
		return plans[i];
	}
}
