package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the map SDK's marker layer (a map renderer SDK that no package registry serves):
 * it holds its items; nothing is drawn.
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
	}

	public void addItem(T item) {
		items.add(item);
	}

	public List<T> getAllItem() {
		return items;
	}

	protected T createItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	/** Called when item i is tapped; true if the tap was handled. */
	protected boolean onTap(int i) {
		return false;
	}
}
