package com.baidu.mapapi;

/*
 * Stand-in for the map SDK's general listener (a map renderer SDK that no package registry
 * serves). The stand-in has no network or key check, so it never calls it.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
