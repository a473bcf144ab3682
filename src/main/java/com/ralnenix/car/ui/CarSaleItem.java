/*
 * Shows a paged, pull-to-refresh list of offers read from a JSON endpoint, and opens a detail
 * screen for a tapped row. Each page is requested through a PageData task, whose reply is turned
 * into string maps in data, the one list that the adapter draws and the click handler reads. The
 * paging state (startIndex, totleRecoed, isloading, pageData) is shared between the list callbacks
 * and the task. A first load or refresh caches its reply and replaces data when it arrives, while
 * load-more appends and caches nothing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.car.R;
import com.ralnenix.car.model.Model;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.car.ui.widget.MyListView;
import com.ralnenix.lib.BaseAsyncTask;
import com.ralnenix.lib.Lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSaleItem extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	MyListView listView;
	BaseAdapter baseAdapter;
	ImageView returnNormal;
	ImageView shrink;
	boolean isShow = true;
	LinearLayout switcher, order, distance, map;
	TextView mapTv;
	TextView title;
	String query = "";
	String category = "";
	private int startIndex = 0;
	private int size = 9;// 一次取多少条记录
	/**
	 * Starts as the server total and drops by one for each unavailable target seen, so load-more
	 * stops once data.size() reaches it.
	 */
	private int totleRecoed = 0;// 记录总数
	private String relativePath = "/v1/preferentials";
	/**
	 * Raised when a page task is built and lowered when its reply is handled, so only one
	 * load-more runs at a time.
	 */
	private boolean isloading = false;
	/**
	 * Latest page task, kept so that a refresh can cancel it.
	 */
	private PageData pageData;
    /**
     * One map per available target, in reply order, keyed title, summary, content, businessId,
     * listImgUrl and thumbnailsUrl.
     */
    private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_sale_item);
		// initial sends the first request before setListView attaches the adapter; the reply is
		// delivered on the UI thread after onCreate returns, so the adapter is in place by then.
		initial();
		setListView();
	}

	private void initial() {
		title = (TextView) findViewById(R.id.title_tv);
		String titleVlaue = getIntent().getStringExtra("title");
		category = getIntent().getStringExtra("category");
		String relativePathIntent = getIntent().getStringExtra("relativePath");
		// The intent may point the list at another endpoint; otherwise the default path is kept.
		if (relativePathIntent != null) {
			relativePath = relativePathIntent;
		}
		title.setText(titleVlaue);
		returnNormal = (ImageView) findViewById(R.id.return_normal);
		returnNormal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listView = (MyListView) findViewById(R.id.list_view);
		// Replaces the anonymous listener above; the activity's onClick also finishes for this
		// view.
		returnNormal.setOnClickListener(this);
		baseAdapter = new ListViewAdapter();
		// First page: its reply is cached and replaces the list.
		getData(1, true);
	}

	private void getLoaclList() {
		CacheService cacheService = new CacheService(this);
		ArrayList<Url> urls = cacheService.findUrls("url",
				"preferentials-list");
		for (Url url : urls) {
			JSONObject jsLoc;
			try {
				jsLoc = new JSONObject(url.getData());
				addDataToMap(jsLoc, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * save 1 asks for the reply to be cached, and isclear makes it replace data rather than
	 * append. startIndex is read now but only advanced when a reply arrives.
	 */
	private void getData(int save, boolean isclear) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(startIndex));
		params.put("count", String.valueOf(size));
		params.put("q", query);
		params.put("c", category);
		System.out.println(startIndex + "------------" + size);
		new PageData(this, relativePath, params, save, isclear).execute("doGet",
				null, null);
	}

	/**
	 * Second pass over a reply, run after its rows are built, which starts a CheckModified task
	 * for the thumbnail of each available target.
	 */
	private void addDataToMap(JSONObject jsNet) {
		try {
			String targets = jsNet.get("targets").toString();
			JSONArray jsonArray = new JSONArray(targets);
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				boolean available = (Boolean) jsonObject.get("available");
				if (available) {
					String imgUrl = jsonObject.getString("thumbnailsUrl");
					new CheckModified(this, imgUrl).execute(null, null, null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addDataToMap(JSONObject jsonObject, boolean isclear) {
		Model model = new Model();
		// Clearing waits for the reply, so old rows stay shown while a refresh loads.
		if (isclear) {
			data.clear();
		}
		try {
			String start = jsonObject.get("start").toString();
			model.setStart(start);
			String count = jsonObject.get("count").toString();
			model.setCount(count);
			String total = jsonObject.get("total").toString();
			model.setTotal(total);

			String targets = jsonObject.get("targets").toString();
			JSONArray jsonArray = new JSONArray(targets);
			model.setTargets(jsonArray);
			// A new list takes the server's total; later pages keep the unavailable targets that
			// earlier pages took off it.
			if (isclear) {
				totleRecoed = Integer.valueOf(total);
			}

			// Missing or null fields become empty strings. A JSONException stops the loop and
			// keeps the rows added so far.
			for (int i = 0; i < model.getTargets().length(); i++) {

				JSONObject target = (JSONObject) model.getTargets()
						.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				boolean available = (Boolean) target.get("available");
				if (available) {
					if (!target.isNull("title")) {
						map.put("title", target.getString("title"));
					} else {
						map.put("title", "");
					}
					if (!target.isNull("summary")) {
						map.put("summary", target.getString("summary"));
					} else {
						map.put("summary", "");
					}
					if (!target.isNull("content")) {
						map.put("content", target.getString("content"));
					} else {
						map.put("content", "");
					}
					if (!target.isNull("businessId")) {
						map.put("businessId",
								target.getString("businessId"));
					} else {
						map.put("businessId", "");
					}
					if (!target.isNull("imgUrl")) {
						// The server's imgUrl is stored under listImgUrl.
						map.put("listImgUrl", target.getString("imgUrl"));
					} else {
						map.put("listImgUrl", "");
					}

					if (!target.isNull("thumbnailsUrl")) {
						map.put("thumbnailsUrl",
								target.getString("thumbnailsUrl"));
					} else {
						map.put("thumbnailsUrl", "");
					}
					data.add(map);
				} else {
					// Unavailable targets get no row. Counting them off keeps the load-more test
					// reachable.
					totleRecoed--;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setListView() {
		listView.setAdapter(baseAdapter);
		listView.setOnItemClickListener(CarSaleItem.this);
		listView.setonLoadListener(new MyListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Example: total 20 and a first page of 9 with one unavailable give 19 against 8
				// rows, so more is loaded. A second full page gives 17, and a third page of 2
				// gives 19, so loading stops.
				if (!isloading && totleRecoed != data.size()) {
					getData(0, false);
				}
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Restart from the first page; the rows are replaced when the reply comes in.
				startIndex = 0;
				getData(1, true);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_normal:
			finish();
			break;
		}
	}

	class ListViewAdapter extends BaseAdapter {
		private ViewHolder holder;

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CarSaleItem.this).inflate(
						R.layout.common_item, null);
                // Hidden only on inflation, since a recycled view keeps these set.
                convertView.findViewById(R.id.geo).setVisibility(View.GONE);
                convertView.findViewById(R.id.kind_ly).setVisibility(View.GONE);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.listImg = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = data.get(position);
			holder.title.setText(map.get("title"));
			holder.content.setText(map.get("summary"));
			String url = map.get("thumbnailsUrl");
			// Thumbnail paths are relative to the image_host string. Rows without one still call
			// the loader, with null, so each bound row gets an image call.
			if (!Lib.isEmpty(url)) {
				String host = getString(R.string.image_host);
				url = host + url;
				imageLoader.displayImage(url, holder.listImg,
						animateFirstListener);
			} else {
				imageLoader.displayImage(null, holder.listImg,
						animateFirstListener);
			}
			convertView.setVisibility(View.VISIBLE);
			return convertView;
		}

		public long getItemId(int position) {
			return position;

		}

		/**
		 * Returns the position, not the row; onItemClick reads data directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public int getCount() {

			return data.size();
		}

		private class ViewHolder {
			TextView title;
			TextView content;
			ImageView listImg;
		}
	}

	class PageData extends BaseAsyncTask {

		private int save = 0;
		private boolean isclear;

		/**
		 * method carries the relative path of the request.
		 */
		public PageData(Activity context, String method,
				Map<String, String> params, int save, boolean isclear) {
			super(context, method, params);
			this.save = save;
			this.isclear = isclear;
			// A new list replaces one still loading, whose reply is then dropped. The flag is
			// raised here, on the UI thread, so a second load-more before this one runs is refused.
			if (isclear && pageData != null) {
				// cancel(false) lets the old request finish its background work, but AsyncTask
				// then skips its onPostExecute.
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
			// On a failed reply no rows change and startIndex stays, so the next load-more asks
			// for the same start.
			if (getJsNet() != null) {
				JSONObject jsonObject = getJsNet();
				addDataToMap(jsonObject, isclear);
				// Advances by the requested count, not the rows returned: 0, 9, 18.
				startIndex += size;
				if (save == 1) {
					CacheService cacheService = new CacheService(
							CarSaleItem.this);
					Url url = new Url();
					url.setData(jsonObject.toString());
					url.setUrl("preferentials-list");
					// One record under the key preferentials-list. It is written when missing, and
					// otherwise rewritten only when its stored text is non-null and differs from
					// this reply.
					if (!cacheService.findUrl("url", "preferentials-list")) {
						cacheService.saveUrl(url);
					} else {
						Url cached = cacheService.findUrlBy("url",
								"preferentials-list");
						if (cached.getData() != null
								&& !cached.getData().equals(url.getData())) {
							cached.setData(url.getData());
							cacheService.updateUrl(cached);
						}
					}
				}
				addDataToMap(jsonObject);
				baseAdapter.notifyDataSetChanged();
			}
			// Runs on failure too, so the refresh indicator stops and loading can resume.
			listView.onRefreshComplete();
			isloading = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted by one, so position 1 opens the first row of data.
		HashMap<String, String> map = data.get(position-1);
		Intent intent = new Intent(CarSaleItem.this,SaleInfo.class);
		intent.putExtra("map", map);
		startActivity(intent);
	}
}
