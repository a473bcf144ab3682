package com.baidu.mapapi.search;

/*
 * Stand-in for the map SDK's search listener (a map renderer SDK that no package registry
 * serves). Error 0 means success.
 */
public interface MKSearchListener {
	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetPoiDetailSearchResult(int type, int iError);

	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetSuggestionResult(MKSuggestionResult result, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);

	void onGetShareUrlResult(MKShareUrlResult result, int type, int iError);
}
