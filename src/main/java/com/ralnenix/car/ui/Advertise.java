/*
 * Shows a horizontal gallery of advert thumbnails above a large image that follows the selected
 * item, plus back and settings buttons. On creation it first fills the shared data list from
 * cached "adgates" records, then asks carClientUsage for a fresh page of targets, passing itself
 * as the callback. The two-argument addDataToMap rebuilds data from a response's available
 * targets. The one-argument form leaves data untouched and only starts a CheckModified task per
 * image path, so stale copies are dropped from the disk cache. The adapter and the selection
 * listener both read data by position and prefix each path with the image_host string.
 */
package com.ralnenix.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralnenix.car.R;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.lib.CarClientUsage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertise extends BaseActivity implements View.OnClickListener,CarClientUsage.ForBack {
	private Gallery gallery;
	private ImageView mainImage;
	ImageGalleryAdapter galleryAdapter;
	/**
	 * startIndex and size are sent as the "start" and "count" request parameters, so one request
	 * asks for targets 0 through 8.
	 */
	private int startIndex = 0;
	private int size = 9;
	/**
	 * Each entry holds the relative "imgUrl" and "thumbnailsUrl" of one available target, and
	 * gallery positions index this list directly.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.advertise);
		
		initial();
	
		getLocalImg();
	}

	private void initial() {
		//宽
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gallery = (Gallery) findViewById(R.id.gallery);
		//用来改变Gallery的间距间距
		ViewGroup.MarginLayoutParams mlp= (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		// Pulls the gallery's left edge off screen by half the display width, for example -540
		// pixels on a 1080-pixel-wide screen, while keeping the other margins.
		mlp.setMargins(-metrics.widthPixels / 2, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
		
		mainImage = (ImageView) findViewById(R.id.image);
		galleryAdapter = new ImageGalleryAdapter();
		gallery.setAdapter(galleryAdapter);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				//position 就代表是第几张图片。
				String url = data.get(position).get("imgUrl");
				// The selected position's full-size image goes into mainImage, while the gallery
				// cells themselves show the thumbnail path.
				String host = getString(R.string.image_host);
				url = host+url;
				imageLoader.displayImage(url, mainImage);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		ImageView returnNormal = (ImageView) findViewById(R.id.return_normal); 
		returnNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView setting = (ImageView) findViewById(R.id.setting);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Advertise.this,SettingActivity.class);
				// SINGLE_TOP reuses a SettingActivity already on top of the stack instead of
				// stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
	}
	
	private void getLocalImg() {
		//从缓存读数据
		ArrayList<Url> urls = new CacheService(this).findUrls("url", "adgates");
		// Each cached record is passed to the clearing form of addDataToMap, so with several
		// records only the last one's targets stay in data.
		for (Url url : urls) {
			JSONObject jsLoc;
			try {
				jsLoc = new JSONObject(url.getData());
				addDataToMap(jsLoc, false);
			} catch (JSONException e) {
				// A record that is not valid JSON is logged and skipped, and the remaining records
				// are still read.
				e.printStackTrace();
			}
		}
		
		// The network request is made only after the cached records have been loaded.
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(startIndex));
		params.put("count", String.valueOf(size));
		carClientUsage .getAdgates(params, this);
	}
	
	private void updateSlideView(){
		galleryAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void addDataToMap(JSONObject jsonObject) {
		// Only targets whose "available" flag is true get their thumbnail and image checked. A
		// missing key throws a JSONException that ends the loop early.
		try {
			String targetsText = jsonObject.get("targets")
					.toString(); 
			JSONArray jsonArray = new JSONArray(targetsText); 
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject target = (JSONObject) jsonArray.get(i);
				boolean available = (Boolean)target.get("available");
				if (available) {
					String thumbnailsUrl = target.getString("thumbnailsUrl");
					new CheckModified(this,thumbnailsUrl).execute(null,null,null);
					String imgUrl = target.getString("imgUrl");
					new CheckModified(this,imgUrl).execute(null,null,null);
				}
			}
			updateSlideView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addDataToMap(JSONObject jsonObject,boolean isclear) {
		try {
			// Clearing first means data reflects only this object. If a JSONException happens
			// midway, the entries parsed so far remain and the adapter is not notified.
			data.clear();
			String targetsText = jsonObject.get("targets")
					.toString(); 
			JSONArray jsonArray = new JSONArray(targetsText); 
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject target = (JSONObject) jsonArray.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				boolean available = (Boolean)target.get("available");
				// Unavailable targets are left out, so a third target that is unavailable makes
				// the fourth one show at position 2.
				if (available) {
					map.put("imgUrl", target.getString("imgUrl"));
					map.put("thumbnailsUrl",target.getString("thumbnailsUrl"));
					data.add(map);
				}
			}
			updateSlideView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * getItem and getItemId both return the position, since callers look entries up in data by
	 * index.
	 */
	private class ImageGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when there is one, so the item_gallery_image layout's root
			// must be an ImageView.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_gallery_image, parent, false);
			}
			String url = data.get(position).get("thumbnailsUrl");
			String host = getString(R.string.image_host);
			url = host+url;
			imageLoader.displayImage(url, imageView);
			return imageView;
		}

	}

	

	
	
}
