/*
 * Home screen with a slideshow of focus images and tiles that open each feature. onCreate first
 * fills the slides from cached "home-focusImgUrl" rows, then asks the server for images. The
 * one-argument addDataToMap only starts a CheckModified task per image path. The two-argument one
 * replaces the data list that ImagePagerAdapter reads and resizes the slide view.
 */
package com.ralnenix.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnenix.car.R;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.car.show.PreferentialActivity;
import com.ralnenix.car.ui.widget.SlideView;
import com.ralnenix.lib.CarClientUsage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：焦点图（/v1/indexads，缓存为 "home-focusImgUrl"）和各功能入口
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, CarClientUsage.ForBack {
	private SlideView slideView;
	private ImagePagerAdapter pagerAdapter;
	/**
	 * Image paths relative to R.string.image_host, one per slide; each addDataToMap(js, flag) call
	 * clears and refills the whole list.
	 */
	private List<String> data = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		slideView = (SlideView) findViewById(R.id.slide);
		pagerAdapter = new ImagePagerAdapter();
		slideView.setPageAdapter(pagerAdapter);
		int[] tiles = { R.id.car_service, R.id.car_vip, R.id.car_advertise, R.id.car_friend, R.id.car_show, R.id.advertise,
				R.id.setting };
		for (int id : tiles) {
			findViewById(id).setOnClickListener(this);
		}
		// 先显示缓存，再联网更新
		for (Url url : new CacheService(this).findUrls("url", "home-focusImgUrl")) {
			try {
				addDataToMap(new JSONObject(url.getData()), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", "0");
		params.put("count", "5");
		// Requests up to five images, starting at offset 0.
		carClientUsage.getMainImages(params, this);
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.car_service:
			target = CarService.class;
			break;
		case R.id.car_vip:
			target = CarVip.class;
			break;
		case R.id.car_advertise:
			target = CarSale.class;
			break;
		case R.id.car_friend:
			target = CarFriend.class;
			break;
		case R.id.car_show:
			target = PreferentialActivity.class;
			break;
		case R.id.advertise:
			target = Advertise.class;
			break;
		// Any id not listed above opens SettingActivity; among the registered tiles, only
		// R.id.setting reaches this branch.
		default:
			target = SettingActivity.class;
			break;
		}
		startActivity(new Intent(this, target));
	}

	/**
	 * 校验焦点图是否更新
	 */
	@Override
	public void addDataToMap(JSONObject js) {
		try {
			JSONArray targets = js.getJSONArray("targets");
			for (int i = 0; i < targets.length(); i++) {
				// Starts one CheckModified task per image path; the slides themselves are not
				// changed here.
				new CheckModified(this, targets.getJSONObject(i).getString("focusImgUrl")).execute(null, null, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addDataToMap(JSONObject js, boolean flag) {
		data.clear();
		try {
			JSONArray targets = js.getJSONArray("targets");
			for (int i = 0; i < targets.length(); i++) {
				data.add(targets.getJSONObject(i).getString("focusImgUrl"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// addPages receives the new count only after data has been refilled, then the adapter is
		// told to rebuild its pages.
		slideView.addPages(data.size());
		pagerAdapter.notifyDataSetChanged();
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, view, false);
			imageLayout.findViewById(R.id.loading).setVisibility(View.GONE);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			// The full address is the image_host string followed by the stored path.
			imageLoader.displayImage(getString(R.string.image_host) + data.get(position), imageView, animateFirstListener);
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page rebuild on notifyDataSetChanged, so a new list of
			// paths replaces what the old pages showed.
			return POSITION_NONE;
		}
	}
}
