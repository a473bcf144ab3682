/*
 * Shows a paged, searchable list of entries fetched from the /v1/friends endpoint and opens
 * SaleInfo for a tapped row. Each fetch goes through getData, which builds start, count and q
 * parameters from the activity's fields and runs a PageData task. When the task finishes, it
 * parses the reply into data, advances startIndex, may store the raw JSON in CacheService, starts
 * one CheckModified task per image path and refreshes the adapter. Pull-to-refresh and the search
 * button restart from index 0 and replace the list, while load-more appends. The isloading flag
 * and the pageData reference are shared between the activity and its tasks.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.ralnenix.car.R;
import com.ralnenix.car.model.Model;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.car.ui.widget.MyListView;
import com.ralnenix.lib.BaseAsyncTask;
import com.ralnenix.lib.CheckModifiedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarFriendUnion extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	TextView titleTv;
	ImageView searchIv,returnNormal;
	MyListView listView;
	private BaseAdapter baseAdapter;
	ImageView findIv;
	boolean isShow = true;
	LinearLayout search;
	EditText searchEt;
	/**
	 * Search text sent as q. It stays empty until the search button copies the edit text in, and
	 * later refreshes and load-more pages keep using it.
	 */
	private String q = "";
	/**
	 * Offset of the next page to request. It is reset to 0 before any request that replaces the
	 * list, and moved forward by size after each reply that is not null.
	 */
	private int startIndex = 0;
	/**
	 * Page length sent as count. startIndex grows by this amount even when the server returns
	 * fewer rows.
	 */
	private int size = 9;
	/**
	 * Server-reported total from the last reply. It starts at 0, so load-more is refused until a
	 * first page arrives, because 0 equals data.size().
	 */
	private int totleRecoed = 0;
	private String relativePath = "/v1/friends";
	/**
	 * True from PageData construction until its onPostExecute. onLoad ignores requests while it is
	 * set.
	 */
	private boolean isloading = false;
	private PageData pageData;
	/**
	 * Rows shown by the adapter, one map per target with the keys title, summary, content and
	 * listImgUrl.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_world);
		initial();
		setListView();
	}
	
	private void initial() {
		searchEt = (EditText) findViewById(R.id.search_et);	
		search = (LinearLayout) findViewById(R.id.search);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.car_friend);
		returnNormal = (ImageView) findViewById(R.id.return_normal);
		searchIv = (ImageView) findViewById(R.id.search_iv);
		listView = (MyListView) findViewById(R.id.list_view);
		returnNormal.setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		searchIv.setOnClickListener(this);
		baseAdapter = new ListViewAdapter();
		// The first load replaces the list and caches the reply (save = 1).
		getData(1,true);
	}
	
	private void setListView() {
		listView.setAdapter(baseAdapter);
		listView.setOnItemClickListener(this);
		/* 加载更多 */
		listView.setonLoadListener(new MyListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more is skipped while a request runs or once everything is loaded. With
				// total 20 and size 9, pages start at 0, 9 and 18. The third page returns 2 rows,
				// so data reaches 20 and startIndex reaches 27, and both later checks stop further
				// requests.
				if (isloading)
					return;
				if (totleRecoed == data.size()) {
					return;
				}
				if (startIndex >= totleRecoed) {
					return;
				}
				// Appends without clearing data and without caching (save = 0).
				getData(0,false);
			}
		});

		/* 刷新 */
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The offset must be reset before getData, because the request parameters are read
				// from startIndex at call time.
				startIndex = 0;
				getData(1,true);
			}
		});
	}
	
	/**
	 * Starts one CheckModified task per target image path. getString throws when a target has no
	 * listImgUrl, and the catch then ends the loop for the remaining targets.
	 */
	private void addDataToMap(JSONObject jsNet) {
		try {
			String targets = jsNet.get("targets").toString();
			JSONArray jsonArray = new JSONArray(targets);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = (JSONObject) jsonArray.get(i);
				String listImgUrl = jsonobject.getString("listImgUrl");
				new CheckModified(this, listImgUrl)
				.execute(null, null, null);
			}			
		} catch (JSONException e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * 把返回的数据增加到map中
	 */
	private void addDataToMap(JSONObject jsonObject,boolean isclear) {
		Model model = new Model();
		// Clearing happens before parsing, so a reply that fails to parse leaves the list empty or
		// holding only the rows parsed before the failure.
		if(isclear)data.clear();
		try {
			String start = jsonObject.get("start").toString();
			model.setStart(start);
			String count = jsonObject.get("count").toString();
			model.setCount(count);
			String total = jsonObject.get("total").toString();
			model.setTotal(total);
			String targets = jsonObject.get("targets").toString();
			model.setTargets(new JSONArray(targets));
			// This total drives the load-more guards in setListView.
			totleRecoed = Integer.valueOf(total);
			for (int i = 0; i < model.getTargets().length(); i++) {
				JSONObject target = (JSONObject) model.getTargets().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// Missing or null fields become empty strings. detail is stored under the key
				// content, and a missing listImgUrl gets a fixed default path.
				if (!target.isNull("title"))
					map.put("title", target.getString("title"));
				else
					map.put("title", "");
				if (!target.isNull("summary"))
					map.put("summary", target.getString("summary"));
				else
					map.put("summary", "");
				if (!target.isNull("detail"))
					map.put("content", target.getString("detail"));
				else
					map.put("content", "");
				if(!target.isNull("listImgUrl"))
					map.put("listImgUrl", target.getString("listImgUrl"));
				else
					map.put("listImgUrl","/20130506/20130506091631295.jpg");				  
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * save = 1 stores the reply in CacheService, and isclear replaces data instead of appending.
	 * Parameters are taken from the fields now, so callers set startIndex and q first.
	 */
	private void getData(int save,boolean isclear){
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(startIndex));
		params.put("count", String.valueOf(size));
		params.put("q", q);
		System.out.println(startIndex+"------------"+size);
		new PageData(this, relativePath, params,save,isclear).execute("doGet", null, null);
	}
	
	class PageData extends BaseAsyncTask {

		private int save = 0;
		private boolean isclear;
		public PageData(Activity context, String method,
				Map<String, String> params,int save,boolean isclear) {
			super(context, method, params);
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
			// A null reply leaves data and startIndex unchanged, but the refresh indicator and
			// isloading are still reset below, so later loads can run.
			if (getJsNet() != null) {
				JSONObject jsonObject = getJsNet();
				addDataToMap(jsonObject,isclear);
				// Advances by the requested size, not by the number of rows returned.
				startIndex = startIndex + size;
				
				// The cache keeps one entry under the key worlds-list, whatever q was. An existing
				// entry is rewritten only when its stored data is not null and differs from this
				// reply.
				if(save==1){
					CacheService cacheService = new CacheService(
							CarFriendUnion.this);
					Url url = new Url();
					url.setData(jsonObject.toString());
					url.setUrl("worlds-list");
					if (!cacheService.findUrl("url", "worlds-list")) {
						cacheService.saveUrl(url);					
					} else {
						Url cached = cacheService.findUrlBy("url",
								"worlds-list");
						if (cached.getData() != null) {
							if (!cached.getData().equals(url.getData())) {
								cached.setData(url.getData());
								cacheService.updateUrl(cached);							
							}
						}
					}
				}
				
				// Image checks start after the rows are stored, and notifyDataSetChanged then
				// redraws from data.
				addDataToMap(jsonObject);
				baseAdapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
			isloading = false;
		}
	}
	
	/**
	 * Checks one image path against the server and removes that image from the image loader's disc
	 * cache when the answer is modified.
	 */
	class CheckModified extends CheckModifiedAsyncTask {

		String url = "";
		public CheckModified(Activity context ,String method) {
			super(context,method);
			String host = getString(R.string.image_host);
			// The path from the reply is appended to the image_host string, giving the URL that
			// removeFromCache looks up.
			url = host + method;
		}

		/* 只有修改了的图片需要从缓存中删除 */
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("modified")){
				DiscCacheUtil.removeFromCache(url, imageLoader.getDiscCache());
			}						
		}

		@Override
		protected String doInBackground(String... params) {
			return super.doInBackground(params);
		}
		
		
	}
	
	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows data directly, so any change to data needs
			// notifyDataSetChanged before the list redraws.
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

		private class ViewHolder{
			TextView title;
			TextView content;
			ImageView listImg;
		}
		
		private ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CarFriendUnion.this).inflate(
						R.layout.common_item, null);
				// geo and kind_ly are hidden only when a row is inflated. Recycled rows keep that
				// state because nothing in this adapter shows them again.
				convertView.findViewById(R.id.geo).setVisibility(View.GONE);
				convertView.findViewById(R.id.kind_ly).setVisibility(View.GONE);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.listImg = (ImageView) convertView.findViewById(R.id.iv_logo);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Only title and summary are bound here. content and listImgUrl reach SaleInfo through
			// onItemClick.
			HashMap<String, String> map = data.get(position);
			holder.title.setText(map.get("title"));
			holder.content.setText(map.get("summary"));
			convertView.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of data indices here, so position 1 reads data.get(0).
		HashMap<String, String> map = data.get(position-1);
		Intent intent = new Intent(this, SaleInfo.class);
		intent.putExtra("bottombar", false);
		// HashMap is Serializable, so the whole row is passed as the map extra.
		intent.putExtra("map", map);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_normal:
			finish();
			break;
		case R.id.setting:
			Intent intent=new Intent(this,SettingActivity.class);
			// SINGLE_TOP reuses SettingActivity when it is already on top instead of stacking a
			// copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.search_iv:
			// A search restarts from offset 0 and replaces the list with results for the new q,
			// caching them like a refresh.
			startIndex = 0;
			q = searchEt.getText().toString();
			getData(1,true);
			break;
		default:
			break;
		}
	}
}
