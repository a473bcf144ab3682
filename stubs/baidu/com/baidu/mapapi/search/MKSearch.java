package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

/*
 * Stand-in for the map SDK's search service (a map renderer SDK that no package registry serves).
 * A driving search answers later on the main looper with one plan holding one route from the
 * start point to the end point; without both points it answers with an error and no result.
 */
public class MKSearch {
	private static final int ERROR_NO_ROUTE = 4;
	private MKSearchListener listener;
	private int drivingPolicy;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	public void setDrivingPolicy(int policy) {
		drivingPolicy = policy;
	}

	public void drivingSearch(String startCity, final MKPlanNode start, String endCity,
			final MKPlanNode end) {
		handler.post(new Runnable() {
			public void run() {
				if (start == null || end == null || start.pt == null || end.pt == null) {
					listener.onGetDrivingRouteResult(null, ERROR_NO_ROUTE);
					return;
				}
				MKRoute route = new MKRoute(start.pt, end.pt);
				listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, new MKRoutePlan(route)), 0);
			}
		});
	}
}
