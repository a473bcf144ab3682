package com.baidu.mapapi;

import android.content.Context;

/*
 * Stand-in for the map SDK's engine manager (a map renderer SDK that no package registry serves).
 * There is no engine and no key to check, so init always succeeds.
 */
public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
