/*
 * Puts a single marker on a Baidu MapView at the given point and shows its title in a toast when
 * it is tapped. The constructor adds the item, then copies getAllItem() into GeoList, which
 * createItem, size and onTap all index.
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
import java.util.List;

/*
 * 在地图上显示某图标，并监听其点击事件
 */
public class OverItemOne extends ItemizedOverlay<OverlayItem> {

	private Context mContext;
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

	public OverItemOne(Drawable marker, MapView mapView, Context context,
			GeoPoint gpoint, String title) {
		super(marker, mapView);
		// The title goes in as the item's snippet, which is the text onTap shows.
		OverlayItem item1 = new OverlayItem(gpoint, "P1", title);
		addItem(item1);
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
		Toast.makeText(mContext, GeoList.get(i).getSnippet(), Toast.LENGTH_SHORT).show();
		return true;
	}

}
