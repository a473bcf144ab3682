/*
 * Shows a panel of service-category buttons and a search panel that lists matching businesses page
 * by page. A category button opens CarServiceItem with a title and a category code. A non-empty
 * search, a pull-down refresh or a load-more runs getData. getData starts a PageData task against
 * "/v1/search", and its reply is flattened by addDataToMap into the data rows that the adapter
 * shows. A location client started in onCreate keeps writing the current position into p and into
 * the adapter. startIndex, totleRecoed, isloading and pageData are the paging state shared by
 * these calls on the UI thread.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.ralnenix.car.R;
import com.ralnenix.car.model.Model;
import com.ralnenix.car.ui.widget.MyListView;
import com.ralnenix.lib.BaseAsyncTask;
import com.ralnenix.lib.ListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarService extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private MyListView listView;
	private LinearLayout nly, sly;
	private EditText serchV;
	/**
	 * Rows behind the list, one map of string fields per result; the adapter reads this same list,
	 * which is cleared for a new search and appended to by load-more.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * Offset of the next page's first record: reset to 0 before a new search or refresh, then
	 * moved on by size after each reply, so after two replies it is 18.
	 */
	private int startIndex = 0;
	private int size = 9;
	/**
	 * Total match count from the last reply; load-more stops once data.size() reaches it.
	 */
	private int totleRecoed = 0;
	private ImageView searchIv;// 搜索按钮
	private String q;
	private String relativePath = "/v1/search";
	private ListViewAdapter baseAdapter;
	/**
	 * Current position as "latitude,longitude", set by the location listener and sent as the "p"
	 * parameter; it stays null until the first fix arrives.
	 */
	private String p;
	/**
	 * Raised in the PageData constructor and lowered in onPostExecute, so only one load-more runs
	 * at a time.
	 */
	private boolean isloading = false;
	/**
	 * Latest task started, kept so a new search can cancel it.
	 */
	private PageData pageData;
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onBackPressed() { // 监听返回键
		changePage();
	}

	/**
	 * Shared by the back key and the return_normal button: from the search panel it goes back to
	 * the category panel, and from the category panel it closes the activity.
	 */
	private void changePage() {
		if (sly.isShown()) {
			sly.setVisibility(android.view.View.GONE);
			nly.setVisibility(android.view.View.VISIBLE);
		} else
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_service);
		Locate();
		initial();
		setListView();	
	}

	/**
	 * Asks for bd09ll coordinates with a 60000 ms scan span, one fix per minute, using GPS and
	 * allowing network location when GPS is not available; locData is the object the listener
	 * fills in.
	 */
	private void Locate() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(60000);
		option.setPriority(1); // 设置GPS不可用时，允许使用网络定位
		mLocClient.setLocOption(option);
		mLocClient.start();
		locData = new LocationData();
	}

	/**
	 * Needs listView from initial and creates the baseAdapter that the location listener later
	 * updates.
	 */
	private void setListView() {
		baseAdapter = new ListViewAdapter(this, data);
		listView.setOnItemClickListener(this);
		listView.setAdapter(baseAdapter);
		// 下拉刷新 集成
		listView.setonLoadListener(new MyListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Example: total 20 with 18 rows loaded and startIndex 18 asks for records 18
				// onward, count 9; with 20 rows loaded the counts match and nothing is requested.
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
				// The search runs again from the first record and replaces the rows; its reply
				// puts the header back.
				startIndex = 0;
				getData(true);
			}
		});
	}

	/**
	 * Binds views and click handlers; it must run before setListView, which uses listView.
	 */
	private void initial() {
		listView = (MyListView) findViewById(R.id.list_view);
		nly = (LinearLayout) findViewById(R.id.nly);
		sly = (LinearLayout) findViewById(R.id.sly);
		serchV = (EditText) findViewById(R.id.search_et);
		searchIv = (ImageView) findViewById(R.id.search_iv);
		searchIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		LinearLayout btn = (LinearLayout) findViewById(R.id.car_service_fours);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_beauty);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_chauffeur);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_ditect);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_driving);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_fitting);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_fours);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_insurance);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_mend);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_oil);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_park);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_quikrepair);
		btn.setOnClickListener(this);
		
		btn = (LinearLayout) findViewById(R.id.car_service_rent);
		btn.setOnClickListener(this);
		
		LinearLayout returnNormal = (LinearLayout) findViewById(R.id.return_normal);
		returnNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePage();
			}
		});	
	}

	/**
	 * Maps each category button to a title string and a category code for CarServiceItem. Both the
	 * oil and gas-station buttons send "JYZ". An id with no case still starts CarServiceItem, with
	 * no extras.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, CarServiceItem.class);
		
		switch (v.getId()) {
		case R.id.car_service_fours:
			intent.putExtra("title", getString(R.string.sv_fours));
			intent.putExtra("category", "XSD");
			break;
		case R.id.car_service_mend:
			intent.putExtra("title", getString(R.string.sv_repair));
			intent.putExtra("category", "XLC");
			break;
		case R.id.car_service_fitting:
			intent.putExtra("title", getString(R.string.sv_fitting));
			intent.putExtra("category", "PJD");
			break;
		case R.id.car_service_beauty:
			intent.putExtra("title", getString(R.string.sv_beauty));
			intent.putExtra("category", "MRD");
			break;
		case R.id.car_service_quikrepair:
			intent.putExtra("title", getString(R.string.sv_quikrepair));
			intent.putExtra("category", "KXD");
			break;
		case R.id.car_service_rent:
			intent.putExtra("title", getString(R.string.sv_rent));
			intent.putExtra("category", "ZCH");
			break;
		case R.id.car_service_driving:
			intent.putExtra("title", getString(R.string.sv_driving));
			intent.putExtra("category", "JX");
			break;
		case R.id.car_service_insurance:
			intent.putExtra("title", getString(R.string.sv_insurance));
			intent.putExtra("category", "BXGS");
			break;
		case R.id.car_service_chauffeur:
			intent.putExtra("title", getString(R.string.sv_chauffeur));
			intent.putExtra("category", "DJGS");
			break;
		case R.id.car_service_ditect:
			intent.putExtra("title", getString(R.string.sv_ditect));
			intent.putExtra("category", "JCZ");
			break;
		case R.id.car_service_gasstation:
			intent.putExtra("title", getString(R.string.sv_gasstation));
			intent.putExtra("category", "JYZ");
			break;
		case R.id.car_service_repair:
			intent.putExtra("title", getString(R.string.sv_repair));
			intent.putExtra("category", "XLC");
			break;
		case R.id.car_service_oil:
			intent.putExtra("title", getString(R.string.sv_gasstation));
			intent.putExtra("category", "JYZ");
			break;
		case R.id.car_service_park:
			intent.putExtra("title", getString(R.string.sv_park));
			intent.putExtra("category", "TCC");
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	/**
	 * Empty text is ignored. Otherwise the query is stored, the search panel is shown and a fresh
	 * first page replaces the rows.
	 */
	private void search() {
		String serch = serchV.getText().toString();
		if (serch.length() != 0) {
			q = serch;
			sly.setVisibility(android.view.View.VISIBLE);
			nly.setVisibility(android.view.View.GONE);
			startIndex = 0;
			getData(true);
		}
	}

	/**
	 * Sends the current offset, page size, position and query; c, b and o go as empty strings and
	 * d as "1". "doGet" is passed as the task's first argument.
	 */
	private void getData(boolean isclear) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(startIndex));
		params.put("count", String.valueOf(size));
		params.put("p", p);
		params.put("c", "");
		params.put("d", "1");
		params.put("b", "");
		params.put("o", "");
		params.put("q", q);
		new PageData(this, relativePath, params, isclear)
				.execute("doGet", null, null);
	}

	/**
	 * 加载下一页数据
	 */
	class PageData extends BaseAsyncTask {
		/**
		 * True for a new search or refresh, which replaces the rows; false for load-more, which
		 * appends.
		 */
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
			// With no parsed reply the rows and startIndex stay as they were, but the refresh
			// indicator is still ended and the flag lowered, so a later load can run.
			if (getJsNet() != null) {
				// 更新页面
				JSONObject jsonObject = getJsNet();
				addDataToMap(jsonObject, isclear);
				// A total of 0 shows a short toast saying nothing matched the search.
				if (totleRecoed == 0) {
					Toast.makeText(CarService.this,
							"没有与搜索条件匹配的项", Toast.LENGTH_SHORT)
							.show();
				}
				// Advances by the page size, not by the number of rows received.
				startIndex = startIndex + size;
				baseAdapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
			isloading = false;
		}
	}

	/**
	 * Rows are cleared before parsing when isclear is set, so a reply that fails to parse leaves
	 * the list with only the rows added before the failure. A field that is absent or JSON null
	 * becomes "". latitude, longitude and legalName instead become "0". A JSONException ends the
	 * loop and keeps the rows already added.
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
			// Set before the loop, so the load-more check compares against the new total even if
			// parsing stops early.
			totleRecoed = Integer.valueOf(total);
			for (int i = 0; i < model.getTargets().length(); i++) {
				JSONObject target = (JSONObject) model.getTargets().get(i);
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

	public void setP(String p) {
		this.p = p;
	}

	/**
	 * Stops location updates and detaches the listener so no callback reaches this destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * A null fix is ignored. Otherwise the fix is copied into locData, its coordinates go to
		 * the adapter, and p is set for later searches, so latitude 39.9 and longitude 116.4 give
		 * "39.9,116.4".
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				baseAdapter.setLatitude(locData.latitude);
				baseAdapter.setLongitude(locData.longitude);
				setP(locData.latitude + "," + locData.longitude);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * position counts the list's header at 0, so the first result row, position 1, reads data[0].
	 * The whole row map goes to BusinessInfo as the "map" extra.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> map = data.get(position-1);
		Intent i = new Intent(this, BusinessInfo.class);
		i.putExtra("map", map);
		startActivity(i);
	}
}
