/*
 * Shows a list of car-service businesses near the user for one category, with paging,
 * pull-to-refresh, sorting, a distance filter, keyword search and a map of the same results.
 * onCreate wires the views and then starts a location client, and the first fix stores the
 * position and loads the first page. Every load goes through PageData, an async request built from
 * the shared query fields and startIndex. Its reply is parsed into the shared data list, which the
 * list adapter, the map markers and the item-click handler all read. The isloading flag and the
 * pageData reference keep at most one load-more request in flight and let a fresh list replace a
 * pending one.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.ralnenix.car.CarApp;
import com.ralnenix.car.R;
import com.ralnenix.car.model.Model;
import com.ralnenix.car.ui.widget.MyListView;
import com.ralnenix.car.ui.widget.MyListView.OnLoadListener;
import com.ralnenix.lib.BaseAsyncTask;
import com.ralnenix.lib.CheckModifiedAsyncTask;
import com.ralnenix.lib.ListViewAdapter;
import com.ralnenix.lib.OverItemT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车服务二级界面
 */
public class CarServiceItem extends Activity implements OnClickListener, OnItemClickListener {
	ImageView returnNormal;
	TextView title;
	TextView mapTv;
	/** ----------------列表------------------ */
	ListViewAdapter baseAdapter;
	MyListView listView;
	/**
	 * Query fields sent as the "c", "b", "p", "o" and "q" parameters. They stay null until set,
	 * and location is filled only once a location fix arrives.
	 */
	private String category;
	private String area;
	private String location;
	private String sortOrder;
	private String query;
	private SeekBar sb;
	private PopupWindow popupWindow;
	TextView seekBarTv;
	/**
	 * Rows of the current result list, one string map per business. Rows are cleared and appended
	 * only in the two-argument addDataToMap.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	// 服务状态-距离、排序、地图、回首页
	ImageView orderIv, distanceIv, map_Iv, searchIv;
	LinearLayout distance, order, map, switcher;
	boolean isShow = true;
	// ----------------地图--------------
	MapView mMapView = null;
	LocationClient mLocClient;
	MapController mMapController;
	/**
	 * Sort keys sent as "o", indexed by the row picked in the order popup. It must keep the same
	 * order as the R.array.order labels and at least the four entries the popup shows.
	 */
	private String[] orderBy = new String[] { "distance", "popularity", "recommend", "name", };
	/**
	 * Paging state: startIndex is the offset of the next page, size is the page length and
	 * totleRecoed is the server's total. With a total of 20, pages start at 0, 9 and 18;
	 * startIndex then becomes 27 and load-more stops.
	 */
	private int startIndex = 0;
	private int size = 9;
	private int totleRecoed = 0;
	/**
	 * Endpoint paths passed to PageData. The search path is used whenever a non-empty query is
	 * stored.
	 */
	private String relativePath = "/v1/businesses";
	private String searchPath = "/v1/search";
	/**
	 * True from the moment a PageData is constructed until its onPostExecute runs. It blocks
	 * load-more and the distance slider from starting another request.
	 */
	private boolean isloading = false;
	private PageData pageData;
	/**
	 * Distance sent as "d". It starts at 10000 and is replaced by the slider's progress once the
	 * user releases the slider.
	 */
	private String distanceValue = "10000";
	// 搜索
	LinearLayout search;
	TextView distanceTv;
	LinearLayout distanceLy;
	EditText search_et;
	// baidu
	public MKMapViewListener mMapListener = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;
	MyLocationOverlay myLocationOverlay = null; // 定位图层
	LocationData locData = null;
	/**
	 * Lets only the first location fix load the list; later fixes only update the position.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the application-wide map manager once, before the layout that holds the map view
		// is inflated.
		CarApp app = (CarApp) getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new CarApp.MyGeneralListener());
		}
		setContentView(R.layout.car_service_item);
		String category = getIntent().getStringExtra("category");
		// The order matters here. The category must be stored before any load. initial finds the
		// views and builds the adapter that setListView and initialMap use. Locate comes last
		// because its first fix calls getData, which needs the adapter and the list.
		this.setC(category);
		initial();
		setListView();
		initialMap();
		Locate();

	}

	private void Locate() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fresh fix every 60000 ms. Each fix updates locData and the "p" parameter, but
		// only the first one reloads the list.
		option.setScanSpan(60000);
		option.setPriority(1); // GPS优先
		mLocClient.setLocOption(option);
		mLocClient.start();
		// The listener writes each fix into this object, and showMap reads it for the own-position
		// layer and the map center.
		locData = new LocationData();
	}

	// ---------------------地图/初始化显示---------------------------------------------
	private void initialMap() {
		mMapView.setBuiltInZoomControls(false);
		mMapController = mMapView.getController();
		mMapController.setZoom(13);
	}

	// ---------------------地图显示---------------------------------------------
	private void showMap() {
		// 定位图层初始化

		mMapView.getOverlays().clear();
		myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setData(locData);// 设置定位数据
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		Drawable marker = getResources().getDrawable(R.drawable.icon_marka); // 得到需要标在地图上的资源
		// 动态标记多个点
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Converts each row's coordinate strings to doubles. Rows without coordinates carry "0"
		// from addDataToMap, so they parse.
		for (int i = 0; i < data.size(); i++) {
			HashMap<String, String> loc = data.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("lat", Double.parseDouble(loc.get("latitude")));
			map.put("lon", Double.parseDouble(loc.get("longitude")));
			map.put("title", loc.get("name"));
			list.add(map);
		}

		mMapView.getOverlays().add(new OverItemT(marker, mMapView, this, list));// 添加ItemizedOverlay实例到mMapView
		// 移动到当前位置
		GeoPoint point = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
		mMapController.setCenter(point);
		mMapView.refresh();
	}

	// ---------------------初始化控件---------------------------------------------
	private void initial() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		title = (TextView) findViewById(R.id.title_tv);
		String titleVlaue = getIntent().getStringExtra("title");
		title.setText(titleVlaue);

		// 搜索
		search_et = (EditText) findViewById(R.id.search_et);
		distanceTv = (TextView) findViewById(R.id.distance_tv);
		distanceLy = (LinearLayout) findViewById(R.id.distance_ly);
		search = (LinearLayout) findViewById(R.id.search);
		switcher = (LinearLayout) findViewById(R.id.switcher);

		distance = (LinearLayout) findViewById(R.id.service_item_distance);
		order = (LinearLayout) findViewById(R.id.service_item_order);
		distanceIv = (ImageView) findViewById(R.id.distance_iv);
		map = (LinearLayout) findViewById(R.id.service_item_map);
		mapTv = (TextView) findViewById(R.id.map_tv);
		seekBarTv = (TextView) findViewById(R.id.seekBarTv);
		returnNormal = (ImageView) findViewById(R.id.return_normal);
		searchIv = (ImageView) findViewById(R.id.search_iv);
		map_Iv = (ImageView) findViewById(R.id.map_iv);
		orderIv = (ImageView) findViewById(R.id.order_iv);
		listView = (MyListView) findViewById(R.id.list_view);
		sb = (SeekBar) findViewById(R.id.seekBar);
		// 监听
		returnNormal.setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		distance.setOnClickListener(this);
		order.setOnClickListener(this);
		map.setOnClickListener(this);
		searchIv.setOnClickListener(this);
		sb.setOnSeekBarChangeListener(sbLis);
		// The adapter is given the data list itself, so rows added later show up after
		// notifyDataSetChanged in PageData.
		baseAdapter = new ListViewAdapter(this, data);
	}

	// -----------------------listView 设置数据-----------------------------------------------------------
	private void setListView() {
		listView.setOnItemClickListener(this);
		listView.setAdapter(baseAdapter);
		listView.setOnItemClickListener(this);
		listView.setonLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more runs only when no request is pending, the rows present differ from the
				// total, and the next offset is still below the total. It appends (isclear false)
				// rather than replacing.
				if (!isloading && totleRecoed != data.size()) {
					if (startIndex < totleRecoed) {
						getData(false);
					}
				}
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at offset 0 and replaces the list.
				startIndex = 0;
				getData(true);
			}
		});
	}

	// getData
	private void getData(boolean isclear) {

		// Builds the request from the current query fields. startIndex and size select the page,
		// for example start=9 and count=9 for the second page.
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(startIndex));
		params.put("count", String.valueOf(size));
		params.put("p", location);
		params.put("c", category);
		params.put("d", distanceValue);
		params.put("b", area);
		params.put("o", sortOrder);
		// A stored search keeps paging, refresh, order and distance on the search path.
		boolean isSearch = !TextUtils.isEmpty(query);
		if (isSearch) {
			params.put("q", query);
		}
		System.out.println(startIndex + "------------" + size);
		// Constructing PageData marks the activity as loading and registers it in pageData before
		// execute starts the request.
		new PageData(this, isSearch ? searchPath : relativePath, params, isclear).execute("doGet", null, null);

	}

	// search 数据
	private void searchData() {

		// Sends the same parameters as getData, but always on the search path and always replacing
		// the list. search calls it with startIndex already reset to 0.
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(startIndex));
		params.put("count", String.valueOf(size));
		params.put("p", location);
		params.put("c", category);
		params.put("d", distanceValue);
		params.put("b", area);
		params.put("o", sortOrder);
		params.put("q", query);
		System.out.println(startIndex + "------------" + size);
		new PageData(this, searchPath, params, true).execute("doGet", null, null);

	}

	// 校验列表图片是否更新
	private void addDataToMap(JSONObject jsNet) {
		try {

			// Reads the targets array from the same reply and starts one CheckModified per image
			// URL. A target without listImgUrl throws, which ends the loop for the remaining
			// targets.
			String targets = jsNet.get("targets").toString();

			JSONArray jsonArray = new JSONArray(targets);
			for (int i = 0; i < jsonArray.length(); i++) {
				String imgUrl = ((JSONObject) jsonArray.get(i)).getString("listImgUrl");
				// 校验图片重新下载
				new CheckModified(this, imgUrl).execute(null, null, null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a page reply into data. With isclear the old rows are dropped first; otherwise the
	 * new rows are appended after them.
	 */
	private void addDataToMap(JSONObject jsonObject, boolean isclear) {
		Model model = new Model();
		if (isclear == true) {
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
			// The parsed total drives the load-more check and the empty-result toast in PageData.
			totleRecoed = Integer.valueOf(total);

			// Each missing or null field is stored as an empty string, so every row holds every
			// key. latitude, longitude and legalName default to "0" instead.
			for (int i = 0; i < model.getTargets().length(); i++) {
				JSONObject target = ((JSONObject) model.getTargets().get(i));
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
					map.put("contactPhone", target.getString("contactPhone"));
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
					map.put("tfHoursEmergency", target.getString("tfHoursEmergency"));
				} else {
					map.put("tfHoursEmergency", "");
				}

				if (!target.isNull("isAuthenticate")) {
					map.put("isAuthenticate", target.getString("isAuthenticate"));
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

	// ---------------------Item点击事件---------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_normal:
			finish();
			break;
		case R.id.setting:
			Intent intent = new Intent(this, SettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.search_iv:
			search();
			break;
		// 距离
		case R.id.service_item_distance:
			// Toggles the distance panel. One tap hides the search bar, shows the slider panel and
			// highlights the button; the next tap restores the search bar. isDistance remembers
			// which one is showing.
			if (!isDistance) {
				LayoutParams dLayout = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				dLayout.addRule(RelativeLayout.ABOVE, R.id.distance_ly);

				distance.setBackgroundResource(R.drawable.ic_func_press);
				search.setVisibility(View.GONE);
				distanceLy.setVisibility(View.VISIBLE);
				isDistance = true;
			} else {
				distanceLy.setVisibility(View.GONE);
				search.setVisibility(View.VISIBLE);
				LayoutParams sLayout = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				sLayout.addRule(RelativeLayout.ABOVE, R.id.search);
				distance.setBackgroundResource(R.color.white);
				isDistance = false;

			}
			break;
		// 排序
		case R.id.service_item_order:
			// Opening the order menu always closes the distance panel and shows the search bar
			// again.
			distanceLy.setVisibility(View.GONE);
			search.setVisibility(View.VISIBLE);
			LayoutParams sLayout = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			sLayout.addRule(RelativeLayout.ABOVE, R.id.search);
			order.setBackgroundResource(R.drawable.ic_func_press);
			distance.setBackgroundResource(R.color.white);
			// The popup is a list as wide as the order button and four times its height. Each row
			// takes the button's height, so the four rows that getCount reports fill it exactly.
			final String[] orderV = getResources().getStringArray(R.array.order);
			ListView lv = new ListView(this);
			lv.setBackgroundColor(this.getResources().getColor(R.color.home_bg));
			lv.setVerticalScrollBarEnabled(false);
			lv.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView text = new TextView(CarServiceItem.this);
					text.setHeight(order.getHeight());
					text.setText(orderV[position]);
					text.setTextSize(15);
					text.setBackgroundColor(CarServiceItem.this.getResources().getColor(R.color.home_bg));
					text.getBackground().setAlpha(180);
					text.setGravity(Gravity.CENTER);
					text.setTextColor(CarServiceItem.this.getResources().getColor(android.R.color.black));
					return text;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return position;
				}

				@Override
				public int getCount() {
					return 4;
				}
			});

			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Picking a row stores its sort key, restarts at offset 0, replaces the list
					// and closes the popup.
					setO(orderBy[position]);
					startIndex = 0;
					getData(true);
					popupWindow.dismiss();
				}
			});
			popupWindow = new PopupWindow(lv, order.getWidth(), order.getHeight() * 4);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// A background drawable together with setOutsideTouchable lets a tap outside close the
			// popup. The dismiss listener then clears the button highlight.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(order, 0, 0);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					order.setBackgroundResource(R.color.white);
				}
			});
			break;
		// 地图显示
		case R.id.service_item_map:
			// The label text decides the current mode. "地图显示" means the list is showing, so the
			// tap switches to the map and makes the sort and distance buttons unclickable. The
			// other branch switches back and re-enables them.
			if (mapTv.getText().toString().equals("地图显示")) {
				listView.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				showMap();
				map_Iv.setImageResource(R.drawable.ic_list);
				mapTv.setText("列表显示");
				orderIv.setImageResource(R.drawable.ic_disorder);
				distanceIv.setImageResource(R.drawable.navigation_no);
				order.setClickable(false);
				distance.setClickable(false);
			} else {
				listView.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
				map_Iv.setImageResource(R.drawable.ic_map_list);
				mapTv.setText("地图显示");
				orderIv.setImageResource(R.drawable.ic_order);
				distanceIv.setImageResource(R.drawable.navigation);
				order.setClickable(true);
				distance.setClickable(true);
			}
			order.setBackgroundResource(R.color.white);
			distance.setBackgroundResource(R.color.white);
			map.setBackgroundResource(R.color.white);
		default:
			break;
		}
	}

	private void search() {
		String text = this.search_et.getText().toString();
		this.query = text;

		// An empty query is stored, so later pages ask the whole list again, but sends no request.
		// A search always restarts at index 0 and replaces the list.
		if (!TextUtils.isEmpty(text)) {
			this.startIndex = 0;
			searchData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List row positions are offset by one from data, so row 1 opens data index 0. The whole
		// row map goes to the detail screen as an extra.
		HashMap<String, String> map = this.data.get(position - 1);
		Intent intent = new Intent(this, BusinessInfo.class);
		intent.putExtra("map", map);
		startActivity(intent);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwarded so the map view keeps its state when the activity is recreated; onPause and
		// onResume forward to the map view the same way.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Location updates are stopped and the listener removed before the map view is destroyed, so a
	 * late fix cannot start a load after teardown.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 取消监听 SDK 广播
		mLocClient.unRegisterLocationListener(myListener);
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * 定位监听，更新位置数据，首次定位时加载列表
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Each fix overwrites locData, hands the new coordinates to the adapter and stores
			// "latitude,longitude" as the "p" parameter, for example "31.23,121.47".
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			baseAdapter.setLatitude(locData.latitude);
			baseAdapter.setLongitude(locData.longitude);
			setP(locData.latitude + "," + locData.longitude);
			// isFirst is cleared once the first load has started, so later fixes do not reset the
			// list the user has paged through.
			if (isFirst) {
				startIndex = 0;
				getData(true);
				isFirst = false;
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 位置提醒相关代码
	 */
	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {

		}
	}

	// 将参数值初始化
	public void setP(String value) {
		// These setters only store values; the next getData or searchData call reads them.
		this.location = value;
	}

	public void setC(String value) {
		this.category = value;
	}

	public void setD(String value) {
		this.distanceValue = value;
	}

	public void setB(String value) {
		this.area = value;
	}

	public void setO(String value) {
		this.sortOrder = value;
	}

	// ----------------------------------seekBar
	boolean isDistance = false;
	boolean isMap = false;

	/**
	 * While dragging, onProgressChanged only updates the two distance labels, and
	 * onStopTrackingTouch reloads once on release. Releasing at 5 shows "5 KM", sends d=5 and
	 * replaces the list from offset 0. If a request is still pending, only the labels change and
	 * distanceValue keeps its old value.
	 */
	private OnSeekBarChangeListener sbLis = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = sb.getProgress();
			seekBarTv.setText(progress + " KM");
			distanceTv.setText(progress + " KM");
			if (isloading == false) {
				setD(String.valueOf(progress));
				startIndex = 0;
				getData(true);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			seekBarTv.setText(progress + " KM");
			distanceTv.setText(progress + " KM");
		}
	};

	/**
	 * Async page request whose result is handled in onPostExecute. isclear decides whether the
	 * reply replaces data or extends it.
	 */
	class PageData extends BaseAsyncTask {

		private boolean isclear = true;

		public PageData(Activity context, String method, Map<String, String> params, boolean isclear) {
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

		protected String doInBackground(String... params) {
			return super.doInBackground(params);

		}

		@Override
		protected void onPostExecute(String result) {
			// getJsNet holds the parsed reply. When it is null, the rows and startIndex stay
			// unchanged, but the refresh indicator and the loading flag are still reset.
			if (getJsNet() != null) {
				JSONObject jsonObject = getJsNet();
				addDataToMap(jsonObject, isclear);
				addDataToMap(jsonObject);
				// The offset advances by the full page size even if fewer rows came back, for
				// example from 9 to 18.
				startIndex += size;
				// A total of 0 means nothing matched the current filters, so a toast tells the
				// user.
				if (totleRecoed == 0) {
					Toast.makeText(CarServiceItem.this, "没有与搜索条件匹配的项", Toast.LENGTH_SHORT).show();
				}
				baseAdapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
			// Cleared last, so a new load can start only after this reply is in data.
			isloading = false;

		}
	}

	// check Image
	class CheckModified extends CheckModifiedAsyncTask {
		/**
		 * Full image URL, built from the image host string resource plus the path. When the check
		 * returns "modified", the disk-cache entry for that URL is removed, so the image loader
		 * has to fetch the image again.
		 */
		String url = "";

		public CheckModified(Activity context, String method) {
			super(context, method);
			String host = getString(R.string.image_host);
			url = host + method;
		}

		protected void onPostExecute(String result) {
			if (result.equals("modified")) {
				DiscCacheUtil.removeFromCache(url, ImageLoader.getInstance().getDiscCache());
			}
		}

		protected String doInBackground(String... params) {
			return super.doInBackground(params);
		}
	}
}
