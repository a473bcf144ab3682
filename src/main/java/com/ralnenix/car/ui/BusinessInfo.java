/*
 * Shows one business's details, which arrive as a string map under the intent extra "map", beside
 * a map of the business and the user's live position. onCreate makes sure the shared map manager
 * exists, then initial wires the views, map, route search and listeners and starts a login check;
 * getDate fills in the text, and Locate starts location updates. A successful login check, or an
 * auto-login callback, fetches the favorites list to decide whether this business is already a
 * favorite. The first bottom-bar button then adds or removes the favorite, or opens promotions,
 * depending on which tab set its label. Other buttons dial the business, plan a driving route from
 * the latest fix, or post a rating keyed by the device UUID.
 */
package com.ralnenix.car.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralnenix.car.CarApp;
import com.ralnenix.car.R;
import com.ralnenix.car.model.Model;
import com.ralnenix.car.model.User;
import com.ralnenix.lib.AutoLogin;
import com.ralnenix.lib.BaseAsyncTask;
import com.ralnenix.lib.DeviceUuidFactory;
import com.ralnenix.lib.LoggedAsyncTask;
import com.ralnenix.lib.Login;
import com.ralnenix.lib.OverItemOne;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessInfo extends Activity implements View.OnClickListener,
		Login.Doit {
	/**
	 * The same listener instance is registered in Locate and unregistered in onDestroy, so it must
	 * stay one object for the activity's life.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Button states cycle LOC, then FOLLOW once a requested or first fix arrives, then COMPASS on
	 * the next click, then back to LOC.
	 */
	private static enum E_BUTTON_TYPE {
		LOC, COMPASS, FOLLOW
	}

	public CarServiceItem.NotifyLister mNotifyer = null;
	/**
	 * The business position converted to map coordinates; it serves as the map centre, the marker
	 * position and the route destination.
	 */
	private GeoPoint mBaiDuPoint;
	MapView mMapView = null;
	/**
	 * Keys read from it are telephone, name, address, latitude, longitude, id, isAuthenticate and
	 * content.
	 */
	HashMap<String, String> hashMap;
	/**
	 * An empty string means there is no number, and the call button shows a toast instead of
	 * dialing.
	 */
	String phone_number = "";
	MKSearch mSearch = null;
	LinearLayout bottombarL1;
	LinearLayout bottombarL2;
	LinearLayout bottombarL3;
	LocationClient mLocClient;
	/**
	 * The listener fills this on every fix and the route button reads it as the start point.
	 */
	LocationData locData = null;
	MyLocationOverlay myLocationOverlay = null;
	private MapController mMapController = null;
	RadioGroup.OnCheckedChangeListener radioButtonListener = null;
	Button requestLocButton = null;
	private E_BUTTON_TYPE mCurBtnType;
	/**
	 * Set by a manual request and cleared once the next fix has recentred the map.
	 */
	boolean isRequest = false;
	// 首次定位
	boolean isFirstLoc = true;
	private ProgressDialog progressDialog;
	TextView baseInfoTv;
	TextView bottombar_l1_tv;
	TextView businessShowTv;
	LinearLayout base_main;
	WebView webview;
	/**
	 * The same path serves the GET that lists favorites and the POST that adds one.
	 */
	String favorite = "/v1/favorites";
	boolean islogin = false;
	Button good;
	Button bad;
	Button middle;
	TextView adress;
	ImageView notOpen;
	ImageView renzheng;
	ImageView returnNormal;
	String appraiseUrl = "";
	TextView title;
	TextView tel;
	private UUID uuid;
	/**
	 * One map is reused for every rating click, so each click rebuilds it before the task is
	 * started.
	 */
	Map<String, String> appraiseParams = new HashMap<String, String>();
	ImageView bottombar_l1_image;
	/**
	 * Blocks a second favorites fetch while one is still running.
	 */
	private boolean isloading = false;
	/**
	 * Drives both the bottom-bar label on the info tab and whether that button adds or removes the
	 * favorite.
	 */
	private boolean isfavorite = false;
	User user;
	/**
	 * Raw degrees parsed from the intent, before conversion to map coordinates.
	 */
	double mLat1;
	double mLon1;
	private boolean isAutoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CarApp app = (CarApp) this.getApplication();
		// The manager lives on the application object, so it is created once and reused by later
		// activities; it has to exist before setContentView inflates the map and before initial
		// hands it to the route search.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/***
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new CarApp.MyGeneralListener());
		}

		setContentView(R.layout.business_info);
		// The extra has to be a HashMap of strings, or the cast throws.
		hashMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"map");
		// This order matters: initial creates mMapView and finds the text views, getDate writes
		// into those views, and Locate adds an overlay to mMapView.
		initial();
		getDate();
		Locate();
	}

	/**
	 * Starts location updates and adds the my-location overlay; fixes reach the map only through
	 * MyLocationListenner.
	 */
	private void Locate() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		
		LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true);
	    // Fixes come in bd09ll, so they can be drawn on the map without conversion.
	    option.setCoorType("bd09ll");
	    // The scan span is in milliseconds, so an automatic fix arrives about every 60 seconds.
	    option.setScanSpan(60000);
	    option.setPriority(1);
	    mLocClient.setLocOption(option);
	    mLocClient.start();	
	    
		// The overlay and the listener share this object; the listener changes its fields and
		// calls setData again.
		locData = new LocationData();
		myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
	}

	/**
	 * Copies phone, name and address from the intent map into the header views.
	 */
	private void getDate() {

		phone_number = hashMap.get("telephone");
		tel.setText("电话:" + phone_number);
		title.setText(hashMap.get("name"));
		adress.setText("地址:" + hashMap.get("address"));
	}

	/**
	 * 手动触发地位
	 */
	public void requestLocClick() {
		// Setting isRequest makes the next fix recentre the map and switch to follow mode, as a
		// first fix does.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	private void initial() {
		requestLocButton = (Button) findViewById(R.id.button1);
		mCurBtnType = E_BUTTON_TYPE.LOC;
		// In LOC this asks for a fix; in FOLLOW or COMPASS it steps the overlay mode and button
		// label along the cycle of E_BUTTON_TYPE.
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (mCurBtnType) {
				case LOC:

					// 手动定位请求
					requestLocClick();
					break;
				case COMPASS:
					// 设置地图为普通模式
					myLocationOverlay
							.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
					requestLocButton.setText("定位");
					mCurBtnType = E_BUTTON_TYPE.LOC;
					break;
				case FOLLOW:
					// 设置地图为罗盘态
					myLocationOverlay
							.setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
					requestLocButton.setText("罗盘");
					mCurBtnType = E_BUTTON_TYPE.COMPASS;
					break;
				default:
					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setDoubleClickZooming(true);
		mMapController = mMapView.getController();
		// A missing latitude or longitude key, or text that is not a number, makes parseDouble
		// throw and stops onCreate.
		mLat1 = Double.parseDouble(hashMap.get("latitude"));
		mLon1 = Double.parseDouble(hashMap.get("longitude"));
		 // Degrees are scaled to microdegrees and truncated, so 26.5 becomes 26500000, and the
		 // point is then converted from WGS84 to map coordinates.
		 GeoPoint point =new GeoPoint((int)(mLat1 * 1E6), (int)(mLon1 * 1E6));  
        mBaiDuPoint = CoordinateConvert.fromWgs84ToBaidu(point); 
        
        mMapController.enableClick(true);
		mMapController.setCenter(mBaiDuPoint);
		mMapController.setZoom(16);
		Drawable marker = getResources().getDrawable(R.drawable.ic_mark);
		// Adds the business marker, labelled with its name, at the converted point.
		mMapView.getOverlays().add(
				new OverItemOne(marker, mMapView, this,mBaiDuPoint, hashMap.get("name")));
		mMapView.refresh();
		

		mSearch = new MKSearch();
		// Only driving-route results are handled; the other search callbacks are left empty.
		mSearch.init(CarApp.getInstance().mBMapManager, new MKSearchListener() {
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// RouteOverlay作为step搜索方案入口
				if (error != 0 || res == null) {
					Toast.makeText(BusinessInfo.this,
							getString(R.string.not_found), Toast.LENGTH_SHORT)
							.show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					return;
				}

				RouteOverlay routeOverlay = new RouteOverlay(BusinessInfo.this,
						mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();

				// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
				mMapView.getController().zoomToSpan(
						routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				// 移动到规划后的起点
				mMapView.getController().animateTo(res.getStart().pt);
				progressDialog.dismiss();
			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}
		});

		adress = (TextView) findViewById(R.id.adress);

		bottombar_l1_tv = (TextView) findViewById(R.id.bottombar_l1_tv);
		baseInfoTv = (TextView) findViewById(R.id.base_info_tv);
		businessShowTv = (TextView) findViewById(R.id.business_show_tv);
		bottombarL1 = (LinearLayout) findViewById(R.id.bottombar_l1);
		bottombarL2 = (LinearLayout) findViewById(R.id.bottombar_l2);
		bottombarL3 = (LinearLayout) findViewById(R.id.bottombar_l3);
		middle = (Button) findViewById(R.id.middle);
		good = (Button) findViewById(R.id.good);
		bad = (Button) findViewById(R.id.bad);
		base_main = (LinearLayout) findViewById(R.id.base_main);
		webview = (WebView) findViewById(R.id.base_web_view);

		returnNormal = (ImageView) findViewById(R.id.return_normal);
		bottombar_l1_image = (ImageView) findViewById(R.id.bottombar_l1_image);
		notOpen = (ImageView) findViewById(R.id.not_open);
		title = (TextView) findViewById(R.id.title);

		tel = (TextView) findViewById(R.id.tel);

		renzheng = (ImageView) findViewById(R.id.renzheng);
		// Only the exact string "true" switches to the certified icon; any other value keeps the
		// layout's image.
		if (hashMap.get("isAuthenticate").equals("true")) {
			renzheng.setImageResource(R.drawable.ic_common_renzheng);
		}
		baseInfoTv.setOnClickListener(this);
		bottombar_l1_image.setOnClickListener(this);
		returnNormal.setOnClickListener(this);
		businessShowTv.setOnClickListener(this);
		bottombarL1.setOnClickListener(this);
		bottombarL2.setOnClickListener(this);
		bottombarL3.setOnClickListener(this);
		good.setOnClickListener(this);
		bad.setOnClickListener(this);
		middle.setOnClickListener(this);
		// The info tab starts highlighted because base_main is the view shown first.
		baseInfoTv
				.setBackgroundResource(R.drawable.ic_select_selected_bg);

		isAutoLogin = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("auto_login", false);
		// The login result decides whether favorites are loaded, auto-login is tried, or the
		// favorite button is disabled.
		new LoggedTask(this).execute(null, null, null);
		// This UUID goes out as "cid" with every rating.
		uuid = new DeviceUuidFactory(BusinessInfo.this).getDeviceUuid();
		System.out.println(uuid.toString());
	}

	/**
	 * One handler serves every clickable view and branches on the view id.
	 */
	@SuppressLint("NewApi")
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_normal:
			finish();
			break;
		case R.id.bottombar_l1:
			// The label decides the action: the showcase tab sets the promotions label, so the
			// button opens the promotions list; otherwise it removes or adds the favorite. With id
			// 42, for example, the list path is "/v1/business/:42/preferentials".
			if (bottombar_l1_tv.getText().toString()
					.equals(getString(R.string.promotions))) {
				Intent intent = new Intent(this, CarSaleItem.class);
				intent.putExtra("title", "优惠信息");
				intent.putExtra("relativePath", "/v1/business/:"
						+ hashMap.get("id") + "/preferentials");
				this.startActivity(intent);
			} else if(isfavorite){
				// Removal uses the singular "/v1/favorite/:" path with the "delete" method and no
				// body.
				new UnFavoritesTask(this,"/v1/favorite/:"+hashMap.get("id")).execute("delete",null,null);
			}else{
				// Adding sends the business id as "bid" in a POST to the favorites path.
				Map<String, String> pd = new HashMap<String, String>();
				pd.put("bid", hashMap.get("id"));
				new FavoritesTask(this, favorite, pd).execute("doPost", null,
						null);
			}
			break;
		case R.id.bottombar_l2:
			if (!phone_number.equals("")) {

				// ACTION_CALL dials at once without showing the dialer, and the platform requires
				// the call permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone_number));
				this.startActivity(intent);
			} else {
				Toast.makeText(BusinessInfo.this, R.string.business_no_phone,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bottombar_l3:
			// The start point is the latest fix held in locData; the end is the business.
			MKPlanNode stNode = new MKPlanNode();
			stNode.pt = new GeoPoint((int)(locData.latitude*1E6), (int)(locData.longitude*1E6));
			MKPlanNode enNode = new MKPlanNode();
			enNode.pt = mBaiDuPoint;
			mSearch.setDrivingPolicy(1);
			// Both ends use the same fixed city name; the result comes back in
			// onGetDrivingRouteResult.
			mSearch.drivingSearch("贵阳", stNode, "贵阳", enNode);
			// The dialog is cancelable and is closed by the search callback once a result arrives.
			progressDialog = ProgressDialog.show(BusinessInfo.this, "加载中...",
					"请稍等...", true, true);
			break;
		case R.id.base_info_tv:
			// On the info tab the button manages favorites, so it only responds after a successful
			// login.
			if (!islogin) {
				bottombarL1.setClickable(false);
			} else {
				bottombarL1.setClickable(true);
			}
			notOpen.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);
			base_main.setVisibility(View.VISIBLE);
			// The label is restored from isfavorite because the showcase tab has overwritten it
			// with the promotions text.
			if(isfavorite){
				bottombar_l1_tv.setText(getString(R.string.un_favorite_stores));
			}else{
				bottombar_l1_tv.setText(getString(R.string.favorite_stores));
			}			
			baseInfoTv
					.setBackgroundResource(R.drawable.ic_select_selected_bg);
			businessShowTv.setBackgroundResource(0);
			bottombar_l1_image.setImageResource(R.drawable.favorite);

			break;
		case R.id.business_show_tv:
			// On the showcase tab the button opens promotions, so it is enabled whatever the login
			// state.
			bottombarL1.setClickable(true);
			base_main.setVisibility(View.GONE);
			String content = hashMap.get("content");
			
			// The content value is a path appended to the image_host string; if it is null or
			// empty, the not-open image is shown instead.
			if (!TextUtils.isEmpty(content)) {				
				webview.setVisibility(View.VISIBLE);
				String url = getString(R.string.image_host) + content;
				WebSettings webSettings = webview.getSettings();
				webSettings
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webview.loadUrl(url);

			} else {
				notOpen.setVisibility(View.VISIBLE);
			}
			bottombar_l1_tv.setText(getString(R.string.promotions));
			bottombar_l1_image.setImageResource(R.drawable.ic_sale);
			businessShowTv.setBackgroundResource(R.drawable.ic_select_selected_bg);
			baseInfoTv
			.setBackgroundResource(0);
			break;
		case R.id.good:
			// All three rating buttons post to the same business URL and differ only in the
			// appraise value.
			appraiseUrl = "/v1/business/:" + hashMap.get("id");
			appraiseParams.clear();
			appraiseParams.put("appraise", "好");
			// The device UUID identifies the rater. The shared appraiseParams map is cleared first so
			// that values from an earlier rating do not remain.
			appraiseParams.put("cid", uuid.toString());
			System.out.println(uuid.toString());
			new AppraiseTask(this, appraiseUrl, appraiseParams).execute("doPost", null,
					null);
			break;
		case R.id.middle:
			appraiseUrl = "/v1/business/:" + hashMap.get("id");
			appraiseParams.clear();
			appraiseParams.put("appraise", "中");
			appraiseParams.put("cid", uuid.toString());
			System.out.println(uuid.toString());
			new AppraiseTask(this, appraiseUrl, appraiseParams).execute("doPost", null,
					null);
			break;
		case R.id.bad:
			appraiseUrl = "/v1/business/:" + hashMap.get("id");
			appraiseParams.clear();
			appraiseParams.put("appraise", "差");
			appraiseParams.put("cid", uuid.toString());
			System.out.println(uuid.toString());
			new AppraiseTask(this, appraiseUrl, appraiseParams).execute("doPost", null,
					null);
			break;
		default:
			break;
		}

	}

	/**
	 * 加载收藏页面数据
	 */
	class PageData extends BaseAsyncTask {
		/**
		 * Never assigned, so addDataToMap always gets false.
		 */
		private boolean isclear;

		public PageData(Activity context, String method,
				Map<String, String> params) {
			super(context, method, params);
		}

		@Override
		protected String doInBackground(String... params) {
			// The flag is set while the request runs and cleared in onPostExecute, so getFavorite
			// does not start an overlapping fetch.
			isloading = true;
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {

			// The response is parsed only when the base task produced a JSON object.
			if (getJsNet() != null) {
				JSONObject jsonObject = getJsNet();

				addDataToMap(jsonObject, isclear);
			}
			isloading = false;
		}
	}

	/**
	 * 获取收藏页面JSON
	 */
	private void getFavorite() {
		// Requests the first 100 favorites, so only those entries are checked against this
		// business.
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", "0");
		params.put("count", "100");
		if (!isloading) {
			new PageData(this, favorite, params).execute("doGet", null, null);
		}
	}

	/**
	 * 获取JSON将获得的店铺数据添加到Map中
	 */
	private void addDataToMap(JSONObject jsonObject, boolean isclear) {
		// The "targets" array is rebuilt from its string form; a missing key or bad JSON is
		// printed and otherwise ignored, and isfavorite keeps its value.
		Model model = new Model();
		try {
			String targets = jsonObject.get("targets").toString();

			model.setTargets(new JSONArray(targets));
			
			// Ids are compared as strings with the intent's "id". A match sets isfavorite, but
			// nothing here sets it back to false. The label changes only on the info tab; the
			// showcase tab keeps its promotions label, and the info tab sets it on return.
			for (int i = 0; i < model.getTargets().length(); i++) {
				String favoriteId =((JSONObject) model.getTargets().get(i)).getString("id");
				if(favoriteId.equals(hashMap.get("id"))){
					isfavorite  = true;
					if (base_main.getVisibility() == View.VISIBLE) {
						bottombar_l1_tv.setText(getString(R.string.un_favorite_stores));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts a new favorite; only an "SC_OK" result changes the label and flag, and any other
	 * result is dropped silently.
	 */
	class FavoritesTask extends BaseAsyncTask {
		Context context;

		public FavoritesTask(Activity context, String method,
				Map<String, String> params) {
			super(context, method, params);
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {

			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("SC_OK")) {

				bottombar_l1_tv.setText(getString(R.string.un_favorite_stores));
				isfavorite = true;
				Toast.makeText(context, getString(R.string.favorites_success),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts a rating; success gives a toast, and otherwise the response message "appraise_exists"
	 * is turned into a toast saying the rating already exists.
	 */
	class AppraiseTask extends BaseAsyncTask {
		Context context;

		public AppraiseTask(Activity context, String method,
				Map<String, String> params) {
			super(context, method, params);
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {

			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("SC_OK")) {
				Toast.makeText(context, getString(R.string.appraise_success),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsNet = getJsNet();
				if (jsNet == null) {
					return;
				}
				try {
					if (jsNet.get("msg").toString().equals("appraise_exists")) {
						Toast.makeText(context,
								getString(R.string.appraise_exists),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 暂停百度地图
	 */
	protected void onPause() {
		// The map view is paused along with the activity, before the superclass call.
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * 开启百度地图
	 */
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 销毁地图
	 */
	protected void onDestroy() {
		// Location updates stop and the listener is removed before the map is destroyed, so no
		// later fix tries to refresh a destroyed view.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * 定位监听器
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Each fix updates locData and redraws the overlay; the map moves only for the first fix
		 * or one the user asked for.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			// The first fix has isFirstLoc true, so it recentres and enters FOLLOW; a periodic fix
			// 60 seconds later only moves the overlay unless the button set isRequest.
			if (isRequest || isFirstLoc) {
				Log.d("LocationOverlay", "receive location, animate to it");
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
				myLocationOverlay
						.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
				requestLocButton.setText("跟随");
				mCurBtnType = E_BUTTON_TYPE.FOLLOW;
			}
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}

	/**
	 * 判断是否登录
	 */
	class LoggedTask extends LoggedAsyncTask {

		/**
		 * Checks the login state; success loads the user and favorites, otherwise auto-login is
		 * tried when the preference is set, and if it is not, the favorite button is disabled with
		 * a prompt.
		 */
		public LoggedTask(Activity context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("SC_OK")) {
				islogin = true;
				user = getUser();				
				getFavorite();				
			} else {
				if (isAutoLogin) {
					// On success AutoLogin calls back into doit, which carries on as a successful
					// check does.
					new AutoLogin(BusinessInfo.this, BusinessInfo.this);
				} else {
					islogin = false;
					bottombarL1.setClickable(false);
					Toast.makeText(BusinessInfo.this, R.string.pls_login_favorite,
							Toast.LENGTH_SHORT).show();
				}

			}
		}

	}

	/**
	 * 自动登录接口回调（自动登录成功，则加载收藏数据）
	 */
	@Override
	public void doit() {
			// Runs after auto-login succeeds and gives the same result as an "SC_OK" login check,
			// except that user is left unchanged.
			islogin = true;
			getFavorite();			
	}

	@Override
	public void exit() {
		
	}
	
	/**
	 * 移除收藏
	 */
	class UnFavoritesTask extends BaseAsyncTask {
		Context context;

		/**
		 * No parameters are sent; the id is part of the path.
		 */
		public UnFavoritesTask(Activity context, String method) {
			super(context, method, null);
			this.context = context;
		}

		@Override		

		protected void onPostExecute(String result) {

			// Only on "SC_OK" does the label go back to add-favorite and isfavorite become false;
			// the toast shows the un-favorite string as confirmation.
			if (result.equals("SC_OK")) {
				Toast.makeText(context, getString(R.string.un_favorite_stores), Toast.LENGTH_SHORT).show();
				bottombar_l1_tv.setText(getString(R.string.favorite_stores));
				isfavorite = false;
			}
		}
	}
}
