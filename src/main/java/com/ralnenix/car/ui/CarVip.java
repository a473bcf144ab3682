/*
 * Shows a paged list of car businesses for the signed-in user, switchable between three category
 * tabs and a favorites tab. onCreate sets up the views and runs LoggedTask. When the login check
 * succeeds, it reads the car brand id and starts Baidu location. Each location fix stores
 * "lat,lng" and reloads the shown tab from offset 0. PageData fetches one page, appends it to the
 * shared data list, starts CheckModified tasks for the row images and advances startIndex.
 * Pull-to-refresh, load-more and tab clicks all go through getData or getFavorite, which share
 * startIndex, isloading, pageData and category.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.ralnenix.car.R;
import com.ralnenix.car.model.Model;
import com.ralnenix.car.model.User;
import com.ralnenix.car.ui.widget.MyListView;
import com.ralnenix.lib.AutoLogin;
import com.ralnenix.lib.BaseAsyncTask;
import com.ralnenix.lib.CheckModifiedAsyncTask;
import com.ralnenix.lib.ListViewAdapter;
import com.ralnenix.lib.LoggedAsyncTask;
import com.ralnenix.lib.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarVip extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,Login.Doit{
	private String brandId;
	LinearLayout vip4s, vipBeauty, vipRepair, vipFavorite;
	TextView vip4sTv, vipBeautyTv, vipRepairTv, vipFavoriteTv;
	MyListView listView;
	ImageView returnN;
	/**
	 * Offset of the next page to request: set to 0 for a new list and moved on by size after each
	 * reply, so the pages go 0, 9, 18.
	 */
	private int startIndex = 0;
	private int size = 9;
	/**
	 * Total row count from the last reply; load-more stops once data holds this many rows or
	 * startIndex reaches it.
	 */
	private int totleRecoed = 0;
	private String relativePath = "/v1/businesses";
	private String favorite = "/v1/favorites";
	/**
	 * True from the building of a PageData until its onPostExecute, so only one load-more runs at
	 * a time.
	 */
	private boolean isloading = false;
	/**
	 * Latest PageData, kept so that a newer list request can cancel it.
	 */
	private PageData pageData;
	/**
	 * Sent as parameter p in "lat,lng" form; stays empty until the first fix arrives.
	 */
	private String location = "";
	/**
	 * Sent as parameter c; the value "vip_favorite" instead sends requests to the favorites path,
	 * which takes no category.
	 */
	private String category = "XSD"; // 4S店 美容店 修理厂
	private String distance = "10";
	/**
	 * Rows bound to baseAdapter, one string map per business; cleared and refilled in place so the
	 * adapter keeps the same list.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	ListViewAdapter baseAdapter;
	User user;
	RelativeLayout mainLayout;
	boolean isAutoLogin;
	SharedPreferences preferences;
	
	/**
	 * 定位SDK核心类
	 */
	LocationClient mLocClient;
	/***
	 * 定位结果回调
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;
	MyLocationOverlay myLocationOverlay = null;
	LocationData locData = null;

	/**
	 * initial must run before setListView, which uses listView and baseAdapter. The preferences
	 * are read before LoggedTask starts, because its onPostExecute reads them and isAutoLogin.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater  inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.car_vip,null);
		setContentView(mainLayout);
		initial();
		setListView();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		isAutoLogin = preferences.getBoolean("auto_login", false);
		new LoggedTask(this).execute(null,null,null);
	}
	
	//查看是否修改图片
	class CheckModified extends CheckModifiedAsyncTask{
		String url = "";
		/**
		 * The full image url is built from the image_host string plus the image path, and must
		 * match the key ImageLoader cached it under.
		 */
		public CheckModified(Activity context, String method) {
			super(context, method);
			String host = getString(R.string.image_host);
			url = host+method;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the result "modified" drops the image from the disc cache, so ImageLoader
			// downloads it again; any other result keeps the cached copy.
			if (result.equals("modified")) {
				DiscCacheUtil.removeFromCache(url, ImageLoader.getInstance()
						.getDiscCache());
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return super.doInBackground(params);
		}
	}

	
	/**
	 * Runs only after a successful login check. The client reports to myListener, which writes
	 * each fix into locData.
	 */
	private void Locate() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 60000 ms, so the list is reloaded about once a minute.
		option.setScanSpan(60000);
		option.setPriority(1); // GPS优先
		mLocClient.setLocOption(option);
		mLocClient.start();
		locData = new LocationData();
	}

	private void initial() {
		vip4s = (LinearLayout) findViewById(R.id.vip_4s);
		// Highlights the 4S tab to match the starting category XSD.
		vip4s.setBackgroundResource(R.drawable.ic_switch_selected_bg);
		vipBeauty = (LinearLayout) findViewById(R.id.vip_beauty);
		vipRepair = (LinearLayout) findViewById(R.id.vip_repair);
		vipFavorite =(LinearLayout)findViewById(R.id.vip_favorite);
		vip4sTv = (TextView) findViewById(R.id.vip_4s_tv);
		vipBeautyTv = (TextView) findViewById(R.id.vip_beauty_tv);
		vipRepairTv = (TextView) findViewById(R.id.vip_repair_tv);
		vipFavoriteTv = (TextView) findViewById(R.id.vip_favorite_tv);
		listView = (MyListView) findViewById(R.id.list_view);
		vip4s.setOnClickListener(this);
		vipBeauty.setOnClickListener(this);
		vipRepair.setOnClickListener(this);
		vipFavorite.setOnClickListener(this);
		returnN = (ImageView) findViewById(R.id.return_normal);
		returnN.setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		baseAdapter = new ListViewAdapter(this, data);
	}

	private void setListView() {
		listView.setOnItemClickListener(this);
		listView.setAdapter(baseAdapter);
		listView.setOnItemClickListener(this);
		listView.setonLoadListener(new MyListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Loads more only when no request is running and rows remain: with total 20, 18
				// rows and startIndex 18 it fetches; with 20 rows it does nothing.
				if (!isloading) {
					if ((totleRecoed != data.size())
							&& (startIndex < totleRecoed)) {
						if (!category.equals("vip_favorite")) {
							getData(false);
						} else {
							getFavorite(false);
						}
					}
				}
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!category.equals("vip_favorite")) {
					startIndex = 0;
					getData(true);
				} else {
					startIndex = 0;
					getFavorite(true);
				}

			}
		});
	}
	

	/**
	 * Query for one page of businesses near location within distance, for the current category and
	 * the user's brand (b, set after login).
	 */
	private void getData(boolean isclear) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(startIndex));
		params.put("count", String.valueOf(size));
		params.put("p", location);
		params.put("c", category);
		params.put("d", distance);
		params.put("b", brandId);
		System.out.println(String.valueOf(startIndex) + "------------"
				+ String.valueOf(size));
		// A new list (tab, refresh, fix) is always sent and replaces one still loading; a next
		// page is dropped while a request runs.
		if (isclear || !isloading) {
			new PageData(this, relativePath,params, isclear).execute("doGet",
					null, null);
		}
	}

	/**
	 * Starts a CheckModified task for each target's listImgUrl. getString throws when a target
	 * lacks that field, which ends the loop there and is only logged.
	 */
	private void addDataToMap(JSONObject jsNet) {
		try {
			String targets = jsNet.get("targets").toString();
			JSONArray jsonArray = new JSONArray(targets);
			for (int i = 0; i < jsonArray.length(); i++) {
				String imgUrl = ((JSONObject) jsonArray.get(i)).getString("listImgUrl");
				new CheckModified(this, imgUrl).execute(null,null,null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each target into a string map, using "" for a null or missing field, and "0" for
	 * latitude, longitude and legalName. If parsing fails partway, the rows added so far stay in
	 * data.
	 */
	private void addDataToMap(JSONObject jsonObject, boolean isclear) {
		Model model = new Model();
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

			model.setTargets(new JSONArray(targets));

			// totleRecoed takes the server's total, which onLoad compares against data.size() and
			// startIndex.
			totleRecoed = Integer.valueOf(total);
			for (int i = 0; i < model.getTargets().length(); i++) {
				JSONObject target = (JSONObject) model.getTargets()
						.get(i);
				HashMap<String, String> map = new HashMap<String, String>();

				if (!target.isNull("address")) {
					map.put("address", target.getString("address"));
				} else {
					map.put("address", "");
				}

				if (!target.isNull("code")) {
					map.put("code", target.getString("code"));
				} else {
					map.put("code", "");
				}

				if (!target.isNull("content")) {
					map.put("content", target.getString("content"));
				} else {
					map.put("content", "");
				}

				if (!target.isNull("contactName")) {
					map.put("contactName", target.getString("contactName"));
				} else {
					map.put("contactName", "");
				}

				if (!target.isNull("contactPhone")) {
					map.put("contactPhone",
							target.getString("contactPhone"));
				} else {
					map.put("contactPhone", "");
				}

				if (!target.isNull("email")) {
					map.put("email", target.getString("email"));
				} else {
					map.put("email", "");
				}

				if (!target.isNull("id")) {
					map.put("id", target.getString("id"));
				} else {
					map.put("id", "");
				}

				if (!target.isNull("latitude")) {
					map.put("latitude", target.getString("latitude"));
				} else {
					map.put("latitude", "0");
				}

				if (!target.isNull("longitude")) {
					map.put("longitude", target.getString("longitude"));
				} else {
					map.put("longitude", "0");
				}

				if (!target.isNull("legalName")) {
					map.put("legalName", target.getString("legalName"));
				} else {
					map.put("legalName", "0");
				}

				if (!target.isNull("name")) {
					map.put("name", target.getString("name"));
				} else {
					map.put("name", "");
				}

				if (!target.isNull("openHours")) {
					map.put("openHours", target.getString("openHours"));
				} else {
					map.put("openHours", "");
				}

				if (!target.isNull("qq")) {
					map.put("qq", target.getString("qq"));
				} else {
					map.put("qq", "");
				}

				if (!target.isNull("tfHoursEmergency")) {
					map.put("tfHoursEmergency",
							target.getString("tfHoursEmergency"));
				} else {
					map.put("tfHoursEmergency", "");
				}

				if (!target.isNull("isAuthenticate")) {
					map.put("isAuthenticate",
							target.getString("isAuthenticate"));
				} else {
					map.put("isAuthenticate", "");
				}

				if (!target.isNull("vip")) {
					map.put("vip", target.getString("vip"));
				} else {
					map.put("vip", "");
				}

				if (!target.isNull("telephone")) {
					map.put("telephone", target.getString("telephone"));
				} else {
					map.put("telephone", "");
				}

				if (!target.isNull("listImgUrl")) {
					map.put("listImgUrl", target.getString("listImgUrl"));
				} else {
					map.put("listImgUrl", "");
				}

				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class PageData extends BaseAsyncTask {
		private boolean isclear;
		public PageData(Activity context, String method,
				Map<String, String> params, boolean isclear) {
			super(context, method, params);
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
			// With no reply, the list stays as it was, but the refresh indicator still closes and
			// the loading flag is still cleared.
			if (getJsNet() != null) {
				JSONObject jsonObject = getJsNet();
				addDataToMap(jsonObject, isclear);
				addDataToMap(jsonObject);
				// Moves on by the page size, not by the number of rows returned, so a short last
				// page still puts startIndex at or past the total.
				startIndex = startIndex + size;
				baseAdapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
			isloading = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of data, so position 1 opens data[0].
		HashMap<String, String> map = data.get(position - 1);
		Intent intent = new Intent(this, BusinessInfo.class);
		intent.putExtra("map", map);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each tab highlights itself and clears the others, sets category, resets the offset and
		// replaces the list.
		switch (v.getId()) {
		case R.id.return_normal:
			this.finish();
			break;
		case R.id.setting:
			Intent i = new Intent(this, SettingActivity.class);
			// SINGLE_TOP reuses the settings screen if it is already on top, instead of stacking a
			// second one.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			break;
		case R.id.vip_4s:
			vip4s.setBackgroundResource(R.drawable.ic_switch_selected_bg);
			vipBeauty.setBackgroundResource(0);
			vipRepair.setBackgroundResource(0);
			vipFavorite.setBackgroundResource(0);
			category = "XSD";
			startIndex = 0;
			getData(true);
			break;
		case R.id.vip_beauty:
			vip4s.setBackgroundResource(0);
			vipBeauty.setBackgroundResource(R.drawable.ic_switch_selected_bg);
			vipRepair.setBackgroundResource(0);
			vipFavorite.setBackgroundResource(0);
			category = "MRD";
			startIndex = 0;
			getData(true);
			break;
		case R.id.vip_repair:
			vip4s.setBackgroundResource(0);
			vipBeauty.setBackgroundResource(0);
			vipRepair.setBackgroundResource(R.drawable.ic_switch_selected_bg);
			vipFavorite.setBackgroundResource(0);
			category = "XLC";
			startIndex = 0;
			getData(true);
			break;	
		case R.id.vip_favorite:
			vip4s.setBackgroundResource(0);
			vipBeauty.setBackgroundResource(0);
			vipRepair.setBackgroundResource(0);
			vipFavorite.setBackgroundResource(R.drawable.ic_switch_selected_bg);
			startIndex = 0;
			category = "vip_favorite";
			getFavorite(true);
		default:
			break;
		}
	}
	
	/**
	 * Favorites are paged like businesses but are sent only start and count, with no location,
	 * category or brand.
	 */
	private void getFavorite(boolean isclear) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(startIndex));
		params.put("count", String.valueOf(size));
		System.out.println(String.valueOf(startIndex) + "------------"
				+ String.valueOf(size));
		if (isclear || !isloading) {
			new PageData(this, favorite,params, isclear).execute("doGet",
					null, null);
		}
	}

	public void setP(String location) {
		this.location = location;
	}

	/**
	 * 监听函数，有更新位置的时候，刷新附近商家列表
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, so the list keeps its previous location.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();

			// 将坐标传递baseAdapter
			baseAdapter.setLatitude(locData.latitude);
			baseAdapter.setLongitude(locData.longitude);
			// A fix at latitude 31.2 and longitude 121.5 becomes p = "31.2,121.5" for the next
			// request.
			setP(locData.latitude + "," + locData.longitude);
			// Each fix starts over at offset 0 and replaces the rows of the shown tab.
			startIndex = 0;
			if (!category.equals("vip_favorite")) {
				getData(true);
			} else {
				getFavorite(true);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	@Override
	protected void onDestroy() {
		/**
		 * 退出时，销毁定位
		 */
		if (mLocClient != null) {
			// mLocClient is set only by Locate, so this cleanup runs only after a successful login
			// check.
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
		super.onDestroy();
	}
	
	class LoggedTask extends LoggedAsyncTask {

		public LoggedTask(Activity context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String name = preferences.getString("name", "");
			String pwd = preferences.getString("pwd", "");
			// SC_OK loads the user and starts location. Without auto-login or a saved name and
			// password, the login dialog is shown; otherwise AutoLogin is started with this
			// activity as its callback.
			if(result.equals("SC_OK")){
				user = getUser();
				brandId = user.getCarBrand().getId();
				Locate();
			}else if(!isAutoLogin || name.equals("") || pwd.equals("")){
				new Login(CarVip.this,CarVip.this).alert();
			}else if(isAutoLogin 
					&& !name.equals("") && !pwd.equals("")){
				new AutoLogin(CarVip.this,CarVip.this);
			}
		}
	}

	@Override
	public void doit() {
		// Reruns the login check, so a later success reaches Locate.
		new LoggedTask(this).execute(null,null,null);
	}

	@Override
	public void exit() {
		this.finish();
	}
}
