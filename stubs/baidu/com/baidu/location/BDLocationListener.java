package com.baidu.location;

/*
 * Stand-in for the location SDK's listener (a device SDK that no package registry serves).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
