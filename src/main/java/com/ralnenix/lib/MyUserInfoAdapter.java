/*
 * Binds UserInfo rows to brand_item views, reusing recycled views through a ViewHolder kept in
 * each view's tag. The header test compares each row only with the row above, so the list must
 * already be sorted by py (as PinyinComparator does) for each letter to head a single group. Logos
 * are requested from image_host plus each row's logo path through the shared ImageLoader.
 */
package com.ralnenix.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnenix.car.R;

import java.util.List;

/**
 * 品牌列表的适配器：首字母与上一行不同时显示字母分类头，再显示品牌标志和品牌名
 */
public class MyUserInfoAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfo> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private class ViewHolder {
		TextView catalog;
		ImageView avatar;
		TextView name;
	}

	public MyUserInfoAdapter(Context context, List<UserInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.brand_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
			holder.avatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
			holder.name = (TextView) convertView.findViewById(R.id.tv_nick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo userInfo = list.get(position);
		String catalog = userInfo.getPy();
		// For py values A, A, B the header shows on rows 0 and 2 and is hidden on row 1;
		// visibility is set on both branches because a recycled view keeps its old state.
		if (position == 0 || !catalog.equals(list.get(position - 1).getPy())) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(catalog);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(userInfo.getName());
		String host = context.getString(R.string.image_host);
		imageLoader.displayImage(host + userInfo.getLogoUrl(), holder.avatar);
		return convertView;
	}
}
