package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/*
 * Stand-in for the map SDK's marker item (a map renderer SDK that no package registry serves).
 */
public class OverlayItem {
	private GeoPoint point;
	private String title;
	private String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
