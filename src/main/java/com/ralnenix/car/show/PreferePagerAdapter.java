/*
 * Pages a list of Preferential offers. It builds a fresh PreferePagerItemView whenever the pager
 * asks for a position and recycles that view when the pager drops it. The list is held by
 * reference, so the pager learns of changes to it only through notifyDataSetChanged.
 */
package com.ralnenix.car.show;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 优惠轮转图适配器：每条优惠一页 PreferePagerItemView
 */
public class PreferePagerAdapter extends PagerAdapter {

	private Context context;
	private List<Preferential> lists;

	public PreferePagerAdapter(Context context, List<Preferential> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PreferePagerItemView itemView = new PreferePagerItemView(context);
		itemView.setData(lists.get(position));
		((ViewPager) container).addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is taken out of the pager before recycle is called on it, so the pager no
		// longer holds it by then.
		PreferePagerItemView itemView = (PreferePagerItemView) object;
		((ViewPager) container).removeView(itemView);
		itemView.recycle();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
