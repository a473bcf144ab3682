package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/*
 * Stand-in for the map SDK's route end node (a map renderer SDK that no package registry serves).
 */
public class MKPlanNode {
	public GeoPoint pt;
}
