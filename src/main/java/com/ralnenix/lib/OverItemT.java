/*
 * Builds a map overlay with one marker per list entry, all drawn with the same marker drawable,
 * and toasts an item's title when it is tapped. The constructor adds each item through addItem,
 * then copies getAllItem() into GeoList, the list that createItem, size and onTap index.
 */
package com.ralnenix.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 在地图上显示多个图标，并监听其点击事件
 */
public class OverItemT extends ItemizedOverlay<OverlayItem> {

	private Context mContext;
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

	/**
	 * One marker per map of the list: "lat" and "lon" in degrees (Double), "title" shown on tap.
	 */
	public OverItemT(Drawable marker, MapView mapView, Context context,
			List<HashMap<String, Object>> list) {
		super(marker, mapView);
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> map = list.get(i);
			// A missing "lat" or "lon" entry, or one that isn't a Double, throws while unboxing or
			// casting.
			double lat = (Double) map.get("lat");
			double lon = (Double) map.get("lon");
			String title = (String) map.get("title");
			// GeoPoint takes integer microdegrees: 39.915 degrees becomes 39915000, and anything
			// finer than a millionth of a degree is truncated.
			GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			addItem(new OverlayItem(p, title, title));
		}
		mContext = context;
		GeoList.addAll(getAllItem());
	}

	@Override
	protected OverlayItem createItem(int i) {
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}

	@Override
	protected boolean onTap(int i) {
		Toast.makeText(mContext, GeoList.get(i).getTitle(), Toast.LENGTH_SHORT).show();
		// Returning true marks the tap as handled by this overlay.
		return true;
	}

}
