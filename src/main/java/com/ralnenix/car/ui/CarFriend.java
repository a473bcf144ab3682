/*
 * Shows a paged list of car-friend activities and a slide view of their focus images, both drawn
 * from one shared list of row maps. On creation, rows from cached "friends-list" replies appear
 * first, and a network fetch of the first page starts. Each reply is parsed in
 * PageData.onPostExecute into row maps, which advances startIndex by the page size, may store the
 * raw JSON in the cache, and refreshes the list. Pull-to-refresh resets the offset and replaces
 * all rows. Scrolling to the end fetches the next page only while no fetch is in flight and more
 * records remain.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ralnenix.car.R;
import com.ralnenix.car.model.Model;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.car.ui.widget.MyListView;
import com.ralnenix.car.ui.widget.SlideView;
import com.ralnenix.lib.BaseAsyncTask;
import com.ralnenix.lib.Lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarFriend extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	LinearLayout switcher, funcMore,funcJoin,funcHelp;
	ImageView  returnNormal;
	SlideView slideView;
	MyListView listView;
	ListViewAdapter adapter;
	private ImagePagerAdapter pagerAdapter;
	boolean isShow = true;
	
	/**
	 * Path requested for every page, sent together with the start and count parameters built in
	 * getData.
	 */
	private String relativePath = "/v1/friends/acts";

	/**
	 * Rows shared by the list adapter, the pager adapter and item clicks. Each map holds the five
	 * keys written in addDataToMap, with absent values stored as empty strings.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * Offset of the next page request. It is reset to 0 on refresh and raised by size after each
	 * reply.
	 */
	private int startIndex = 0;
	private int size = 9;
	/**
	 * Total reported by the latest parsed reply. Load-more stops once data holds this many rows.
	 */
	private int totleRecoed = 0;
	/**
	 * Set when a PageData is constructed and cleared at the end of its onPostExecute.
	 */
	private boolean isloading = false;
	/**
	 * Latest task created, kept so a clearing load can cancel the one before it.
	 */
	private PageData pageData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.car_friend);
		this.initial();
		// setListView attaches the adapter that initial creates, so initial must run first.
		this.setListView();
	}

	private void initial() {

		switcher = (LinearLayout) findViewById(R.id.switcher);
		funcMore = (LinearLayout) findViewById(R.id.func_more);
		funcJoin = (LinearLayout) findViewById(R.id.func_join);
		funcHelp = (LinearLayout) findViewById(R.id.func_help);
		returnNormal = (ImageView) findViewById(R.id.return_normal);
		slideView = (SlideView) findViewById(R.id.slide);
		pagerAdapter = new ImagePagerAdapter();
		slideView.setPageAdapter(pagerAdapter);
		listView = (MyListView) findViewById(R.id.list_view);

		funcMore.setOnClickListener(this);
		funcJoin.setOnClickListener(this);
		funcHelp.setOnClickListener(this);
		returnNormal.setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		
		adapter = new ListViewAdapter();
		
		// Cached rows are shown at once without clearing. The fetch below passes isclear true, so
		// its reply replaces them, and save 1, so that reply is cached.
		getLoaclList();
		getData(1, 1, true);
		
		
	}
	private void setListView(){
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setonLoadListener(new MyListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Example: with total 20, 18 rows and startIndex 18, the next page is fetched.
				// Once 20 rows exist, the size check stops further requests.
				if(!isloading)
				{
					if (totleRecoed != data.size()) {
						if(startIndex < totleRecoed){
							getData(0, 0, false);
						}
					}
				}
				
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Restarts from the first page. Clearing makes the reply replace every row and
				// cancels a pending fetch, and save 1 caches that reply.
				startIndex = 0;
				getData(0, 1, true);
			}
		});
	}
	private void getLoaclList() {
		CacheService cacheService = new CacheService(this);
		// Each cached entry is appended in the order returned. An entry that fails to parse is
		// skipped after its stack trace is printed.
		ArrayList<Url> urls = cacheService.findUrls("url", "friends-list");

		for (Url url : urls) {
			try {
				JSONObject jsLoc = new JSONObject(url.getData());
				addDataToMap(jsLoc,0,false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private void getData(int focus, int save,boolean isclear) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(startIndex));
		params.put("count", String.valueOf(size));
		System.out.println(startIndex + "------------" + size);
		new PageData(this, relativePath, params, focus, save,isclear).execute(
				"doGet", null, null);
	}

	private void updateSlideView() {

		// Gives the slide view the current row count so its pages match data.
		slideView.addPages(data.size());
		pagerAdapter.notifyDataSetChanged();

	}

	/**
	 * Starts one CheckModified task for the focus image and one for the list image of each target.
	 * A target missing either key ends the loop for the remaining targets, because the single
	 * catch sits outside it.
	 */
	private void addDataToMap(JSONObject jsNet) {
		try {
			String targetsText = jsNet.get("targets").toString();
			JSONArray jsonArray = new JSONArray(targetsText);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String imgUrl = jsonObject.getString("focusImgUrl");
				CheckModified ck = new CheckModified(this, imgUrl);
				ck.execute(null, null, null);
				imgUrl = jsonObject.getString("listImgUrl");
				ck = new CheckModified(this, imgUrl);
				ck.execute(null, null, null);

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * The clear happens before any parsing. So a reply that lacks start, count, total or targets
	 * leaves the list empty and totleRecoed unchanged.
	 */
	private void addDataToMap(JSONObject jsonObject, int focus, boolean isclear) {
		Model model = new Model();
		if(isclear){data.clear();}
		try {
			String startValue = jsonObject.get("start").toString();
			model.setStart(startValue);
			String countValue = jsonObject.get("count").toString();
			model.setCount(countValue);
			String totalValue = jsonObject.get("total").toString();
			model.setTotal(totalValue);
			String targetsText = jsonObject.get("targets").toString();
			JSONArray jsArray = new JSONArray(targetsText);
			model.setTargets(jsArray);
			totleRecoed = Integer.valueOf(totalValue);

			for (int i = 0; i < model.getTargets().length(); i++) {
				JSONObject target = (JSONObject) model.getTargets().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// isNull is true for a missing key and for a JSON null, so every map gets all five
				// keys.
				if (!target.isNull("focusImgUrl")) {
					map.put("focusImgUrl", target.getString("focusImgUrl"));
				} else
					map.put("focusImgUrl", "");

				if (!target.isNull("title")) {
					map.put("title", target.getString("title"));
				} else
					map.put("title", "");

				if (!target.isNull("actTime")) {
					map.put("actTime", target.getString("actTime"));
				} else
					map.put("actTime", "");

				if (!target.isNull("listImgUrl")) {
					map.put("listImgUrl", target.getString("listImgUrl"));
				} else
					map.put("listImgUrl", "");

				if (!target.isNull("content")) {
					map.put("content", target.getString("content"));
				} else
					map.put("content", "");

				data.add(map);
				// Runs after each added row, so the slide view's page count follows data as it
				// grows.
				updateSlideView();
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.return_normal:
			// The first press brings back a hidden slide view, and only a press while it is shown
			// closes the activity.
			if(!slideView.isShown()){
				slideView.setVisibility(View.VISIBLE);
			}else
			this.finish();
			break;
		case R.id.setting:
			Intent intent = new Intent(this, SettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		// Hides the slide view. The return_normal button brings it back.
		case R.id.func_more:
			slideView.setVisibility(View.GONE);
			break;
		case R.id.func_join:
			Intent i = new Intent(this,CarFriendUnion.class);
			this.startActivity(i);
			break;
		case R.id.func_help:
			AlertDialog.Builder buder = new AlertDialog.Builder(this);
			buder.setTitle("帮助测试");
			buder.setMessage("帮助测试");
			buder.setPositiveButton("确定", null);
			buder.show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of data indexes, so position 1 opens the first row. The
		// whole row map goes to SaleInfo as an extra.
		HashMap<String, String> map = data.get(position-1);
		Intent intent = new Intent(this, SaleInfo.class);
		intent.putExtra("bottombar", false);
		intent.putExtra("map", map);
		startActivity(intent);
		
	}

	
	/**
	 * Builds one pager page per row. Each page shows that row's focus image, loaded from the image
	 * host plus the stored path, with a spinner visible while loading.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// An empty focusImgUrl leaves just the host string as the URL.
			String url = data.get(position).get("focusImgUrl");
			String host = getString(R.string.image_host);
			url = host + url;
			imageLoader.displayImage(url, imageView, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Toast.makeText(CarFriend.this, message, Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is matched by the same root view that instantiateItem returned.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	
	/**
	 * Fills each row with its title, and with its actTime in the content view. getItem returns the
	 * position itself, not the row map.
	 */
	class ListViewAdapter extends BaseAdapter {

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

		/**
		 * Reassigned on every getView call, from either a fresh inflation or the recycled view's
		 * tag.
		 */
		private ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CarFriend.this).inflate(R.layout.common_item, null);
				// The geo and kind views are hidden once at inflation. Recycled rows keep that
				// state.
				convertView.findViewById(R.id.geo).setVisibility(View.GONE);
				convertView.findViewById(R.id.kind_ly).setVisibility(View.GONE);
				
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.listImg = (ImageView) convertView.findViewById(R.id.iv_logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = data.get(position);
			holder.title.setText(map.get("title"));
			holder.content.setText(map.get("actTime"));
			String url = map.get("listImgUrl");
			// Rows without a list image still call the loader, with a null URL, instead of leaving
			// the view untouched.
			if (!Lib.isEmpty(url)) {
				String host = CarFriend.this.getString(R.string.image_host);
				url = host + url;
				imageLoader.displayImage(url, holder.listImg);
			} else
				imageLoader.displayImage(null, holder.listImg);

			convertView.setVisibility(View.VISIBLE);
			return convertView;

		}

		private class ViewHolder {
			TextView title, content;
			ImageView listImg;

		}
	}

	/**
	 * Fetches one page and applies it on the UI thread. save 1 also writes the raw reply into the
	 * cache under "friends-list".
	 */
	class PageData extends BaseAsyncTask {
		private int focus = 0;
		private int save = 0;
		private boolean isclear;

		public PageData(Activity context, String relativePath,
				Map<String, String> params, int focus, int save,boolean isclear) {
			super(context, relativePath, params);
			this.focus = focus;
			this.save = save;
			this.isclear = isclear;
			// A new list replaces one still loading, whose reply is then dropped. The flag is
			// raised here, on the UI thread, so a second load-more before this one runs is refused.
			if (isclear && pageData != null) {
				pageData.cancel(false);
			}
			pageData = this;
			isloading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			// When the request yields no JSON, rows and startIndex stay as they were. The list
			// still finishes its refresh below and isloading is cleared.
			if(getJsNet() != null){
			JSONObject jsonObject = getJsNet();
			addDataToMap(jsonObject,focus,isclear);
			// The image checks run once the rows are parsed.
			addDataToMap(jsonObject);
			// Grows by the page size whatever the reply held. Example: a reply of 4 rows at start
			// 9 still moves the offset to 18.
			startIndex += size;
			if(save == 1)
			{
				CacheService cacheService = new CacheService(CarFriend.this);
				Url url = new Url();
				url.setData(jsonObject.toString());
				url.setUrl("friends-list");
				// The first save creates the cache entry. Later saves rewrite it and update the
				// slide view only when the stored text differs from the new reply.
				if(!cacheService.findUrl("url", "friends-list")){
					cacheService.saveUrl(url);
					updateSlideView();
				}
				else
				{
					Url cached = cacheService.findUrlBy("url", "friends-list");
					if(cached.getData() != null && !cached.getData().equals(url.getData()))
					{
						cached.setData(url.getData());
						cacheService.updateUrl(cached);
						updateSlideView();
					}
				}
			}
			}
			// These three steps run on success and on failure, so pull-to-refresh always ends and
			// load-more is unblocked.
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			isloading = false;
			
			
		}

	}
}
