/*
 * Shows a brand picker dialog that lists brands sorted by pinyin, with a letter side bar for
 * jumping. The list comes from the /v1/brands endpoint or, when there is no network, from the
 * cached brand-list entry. Loading runs off the UI thread into the loaded list through analyze;
 * onPostExecute then copies it into userInfos, which backs the adapter, and dismisses the progress
 * dialog. A successful network fetch also writes or refreshes the cache entry so a later offline
 * open can reuse it. Picking a row stores the brand id, sets the button text, optionally shows the
 * logo, and closes the dialog.
 */
package com.ralnenix.lib;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnenix.car.R;
import com.ralnenix.car.model.Model;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.car.ui.widget.MySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Brand {
	/**
	 * Id of the last chosen brand; it stays null until a row is clicked.
	 */
	public String brandString;

	Activity context;

	public Brand(Activity context) {
		this.context = context;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ListView lvShow;
	private MySideBar myView;

	private MyUserInfoAdapter adapter;

	private ProgressDialog progressDialog;

	private TextView overlay;

	// 存储所有品牌数据
	private List<UserInfo> userInfos;

	// Brands parsed on the loading thread; the list is handed to userInfos on the UI thread
	private List<UserInfo> loaded;

	// 用于隐藏当前所选字母的任务
	private OverlayThread overlayThread = new OverlayThread();

	/**
	 * Handler used only to schedule and cancel hiding of the letter overlay.
	 */
	private Handler handler = new Handler() {

	};

	public void selectBrand(final ImageView brand_iv, final Button brand) {
		final Dialog builder = new MyDialog(context, R.drawable.theme_dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.brand, null);

		lvShow = (ListView) view.findViewById(R.id.lvShow);
		myView = (MySideBar) view.findViewById(R.id.myView);
		overlay = (TextView) view.findViewById(R.id.tvLetter);

		// Fresh lists are created each time the dialog opens, so a reopened picker keeps no rows
		// from an earlier load.
		userInfos = new ArrayList<UserInfo>();
		loaded = new ArrayList<UserInfo>();
		adapter = new MyUserInfoAdapter(context, userInfos);

		lvShow.setAdapter(adapter);
		lvShow.setTextFilterEnabled(true);

		overlay.setVisibility(View.INVISIBLE);

		lvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				brandString = userInfos.get(position).getId();
				brand.setText(userInfos.get(position).getName());
				if (brand_iv != null) {
					String url = userInfos.get(position).getLogoUrl();
					String host = context.getString(R.string.image_host);
					// The stored logo path is appended to the image host string.
					url = host + url;
					imageLoader.displayImage(url, brand_iv);
				}
				builder.dismiss();
			}
		});

		// 设置字母导航栏触摸事件
		myView.setOnTouchingLetterChangedListener(new MySideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 显示当前字母
				overlay.setText(s);
				overlay.setTextColor(context.getResources().getColor(android.R.color.black));
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first keeps the overlay up for a full second after
				// the last letter change, not the first.
				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);

				int position = 0;
				// For example, touching B with rows keyed A, B, B moves the list to position 1;
				// with no match the list stays where it is.
				if (alphaIndexer(s) >= 0) {// 存在首字母对应的位置，则移动ListView到首字母对应的位置
					position = alphaIndexer(s);
					lvShow.setSelection(position);
				}
			}
		});

		builder.setContentView(view);
		builder.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		builder.show();
		// The progress dialog cannot be cancelled by the user; the onPostExecute of either loading
		// task dismisses it.
		progressDialog = ProgressDialog.show(context, "Loading...", "Please wait...", true, false);
		if (Lib.getNetworkInfo(context)) {
			new GetBrand(context, "/v1/brands").execute("doGet", null, null);
		} else {
			new LocalBrand().execute(null, null, null);
		}
	}

	/**
	 * 返回第一个拼音以s开头的item的位置，没有则返回-1
	 */
	public int alphaIndexer(String s) {
		// This is a linear scan on the stored pinyin key using startsWith, so the first matching
		// row wins.
		int position = -1;
		for (int i = 0; i < userInfos.size(); i++) {
			if (userInfos.get(i).getPy().startsWith(s)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * 隐藏当前字母的任务
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	class LocalBrand extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {
			if (adapter != null) {
				// Copying from loaded here on the UI thread means the adapter's list is not
				// changed while the background thread parses.
				userInfos.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			getLocalBrand();
			return null;
		}

	}

	/**
	 * 加载本地缓存品牌数据
	 */
	private void getLocalBrand() {
		CacheService cacheService = new CacheService(context);
		// Every cached row whose url is brand-list is parsed; a row with bad JSON is skipped after
		// its stack trace is printed.
		ArrayList<Url> urls = cacheService.findUrls("url", "brand-list");
		for (Url url : urls) {
			JSONObject jsLoc;
			try {
				jsLoc = new JSONObject(url.getData());
				analyze(jsLoc);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步获取品牌
	 */
	class GetBrand extends BaseAsyncTask {

		@Override
		protected void onPostExecute(String result) {
			if (adapter != null) {
				userInfos.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// The base request sets result, and only SC_OK leads to parsing the network body.
			super.doInBackground(params);
			if (result.equals("SC_OK")) {
				JSONObject jobj = getJsNet();
				analyze(jobj);
				CacheService cacheService = new CacheService(context);
				Url url = new Url();
				url.setData(jobj.toString());
				url.setUrl("brand-list");
				// Inserts a row when no brand-list entry exists; otherwise it updates the row only
				// if the stored JSON text differs.
				if (!cacheService.findUrl("url", "brand-list")) {
					cacheService.saveUrl(url);
				} else {
					Url result = cacheService.findUrlBy("url", "brand-list");
					if (result.getData() != null) {
						if (!result.getData().equals(url.getData())) {
							result.setData(url.getData());
							cacheService.updateUrl(result);
						}
					}
				}

			} else {
				// Any result other than SC_OK falls back to the cached brands.
				getLocalBrand();
			}
			// The return value is not used; onPostExecute reads loaded instead.
			return "";

		}

		public GetBrand(Activity context, String method) {
			super(context, method, null);

		}

	}

	private void analyze(JSONObject jsonObject) {
		Model model = new Model();

		try {
			// Each element of targets needs name, logoUrl and id; a JSONException stops the loop
			// and skips the sort, and rows added before it stay in loaded.
			String targets = jsonObject.get("targets").toString();
			model.setTargets(new JSONArray(targets));
			for (int i = 0; i < model.getTargets().length(); i++) {
				JSONObject target = (JSONObject) model.getTargets().get(i);
				UserInfo userInfo = new UserInfo(target.getString("name"), target.getString("logoUrl"), PinyinUtils.getAlpha(target.getString("name")),
						target.getString("id"));
				loaded.add(userInfo);
			}
			// Sorting after each analyze call keeps loaded in pinyin order even when several
			// cached rows are merged.
			Collections.sort(loaded, new PinyinComparator());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义dialog
	 */
	class MyDialog extends Dialog {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The soft input mode is set before the base onCreate, so the dialog opens with the
			// keyboard hidden and resizes if the keyboard appears.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			super.onCreate(savedInstanceState);
		}

		public MyDialog(Context context, int theme) {
			super(context, theme);
		}

		public MyDialog(Context context) {
			super(context);
		}

	}

}
