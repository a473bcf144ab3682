/*
 * Shows one sale entry whose fields arrive as a serialized string map in the "map" extra: its
 * title, a list image fetched from the image host, and an HTML body shown in a WebView. The body
 * is read from the local CacheService when a stored copy exists; otherwise PageData downloads it,
 * stores or updates it in the cache, then displays it. Tapping the business-info view runs
 * BusinessInfo against relativePath and copies the JSON reply into the map field. That map is then
 * passed to the business info activity. onCreate must fill hashMap before initial(), because
 * initial() reads "businessId" from it.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnenix.car.R;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.lib.BaseAsyncTask;
import com.ralnenix.lib.Lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleInfo extends Activity implements View.OnClickListener {
	    /**
	     * initial() appends the business id once per activity instance, so an id of "42" gives
	     * "/v1/business/:42", which businessInfo() then sends.
	     */
	    private String relativePath = "/v1/business/:";
		WebView webView;
		/**
		 * Built by addDataToMap from the server reply and passed as the "map" extra; it stays null
		 * until a reply carrying JSON has been handled.
		 */
		HashMap<String, String> map;
		/**
		 * Incoming entry data; the keys read are "businessId", "title", "listImgUrl" and
		 * "content".
		 */
		HashMap<String, String> hashMap;
		TextView businessInfo;
		String host;
		RelativeLayout bottombar,topbar;
		ImageView saleImg, returnNormal;
		TextView title_tv, summary;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_info);
		Intent intent = getIntent();
		// Unchecked cast of the extra; initial() and displayContent() both dereference this map,
		// so a missing extra fails there.
		hashMap = (HashMap<String, String>) intent
				.getSerializableExtra("map");
		initial();
		displayContent();
		// The bar is shown by default; only an explicit false swaps the top bar background and
		// hides the bottom bar.
		boolean showBottomBar=intent.getBooleanExtra("bottombar", true);
		if(!showBottomBar){
			topbar.setBackgroundResource(R.drawable.ic_car_friend_title);
			bottombar.setVisibility(View.GONE);
		}
	}

	private void initial() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		summary = (TextView) findViewById(R.id.summary);
		saleImg = (ImageView) findViewById(R.id.sale_info_img);
		webView = (WebView) findViewById(R.id.base_web_view);
		businessInfo = (TextView) findViewById(R.id.businessInfo);
		businessInfo.setOnClickListener(this);
		// Used both as the WebView base URL and as the prefix for a fetched page path.
		host = getString(R.string.image_host);
		bottombar=(RelativeLayout)findViewById(R.id.bottombar);
		topbar=(RelativeLayout)findViewById(R.id.topbar);
		relativePath += hashMap.get("businessId");
		returnNormal = (ImageView)findViewById(R.id.return_normal);
		returnNormal.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SaleInfo.this.finish();
			}
		});
	}

	private void displayContent() {
		setWeb();
		setImg();
		title_tv.setText(hashMap.get("title"));				
	}

	private void setImg() {
		String url = hashMap.get("listImgUrl");
		// The stored image path is relative, so it is joined to the image host, and nothing is
		// loaded when the path is empty.
		if (!Lib.isEmpty(url)) {
			String host = getString(R.string.image_host);
			url = host + url;
			imageLoader.displayImage(url, saleImg);
		}	
	}

	private void setWeb() {
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The "content" value does two jobs: it is the cache lookup key and the page path appended
		// to the host on a cache miss.
		String data = getLoaclWebDate(hashMap.get("content"));
		if (data != null) {
			// Passing the host as base URL makes relative links and images inside the cached HTML
			// resolve against it.
			webView.loadDataWithBaseURL(host, data, "text/html", "utf-8", null);	
		} else {
			// On a cache miss the page is fetched asynchronously; PageData.onPostExecute both
			// caches it and loads it into the WebView.
			new PageData(SaleInfo.this, host + hashMap.get("content")).execute(
					"doGetString", null, null);
		}
	}

	/**
	 * Returns the data of the last matching cached Url, or null when no row matches, which sends
	 * setWeb() to the network path.
	 */
	private String getLoaclWebDate(String parameter) {
		String data = null;
		CacheService cacheService = new CacheService(this);
		ArrayList<Url> urls = cacheService.findUrls("url", parameter);
		for (Url url : urls) {
			data = url.getData();
		}
		return data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.businessInfo:
			businessInfo();
			break;
		default:
			break;

		}

	}
	private void businessInfo() {
		// The request path goes in the constructor's method slot, and "doGet" is the first execute
		// argument.
		new BusinessInfo(SaleInfo.this, relativePath, null).execute("doGet",
				null, null);
	}

	class BusinessInfo extends BaseAsyncTask {

		public BusinessInfo(Activity context, String method,
				Map<String, String> params) {
			super(context, method, params);			
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact result "SC_OK" opens the business screen; any other result shows an
			// error toast instead.
			if (result.equals("SC_OK")) {
				if (getJsNet() != null) {
					JSONObject jsonObject = getJsNet();
					addDataToMap(jsonObject);
				}
				Intent intent = new Intent(SaleInfo.this, com.ralnenix.car.ui.BusinessInfo.class);
				intent.putExtra("map", map);
				startActivity(intent);
			} else {
				Toast.makeText(SaleInfo.this, R.string.business_info_error,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			return super.doInBackground(params);
		}

		/**
		 * Rebuilds map from scratch on every call. A field that is absent or JSON null gets a
		 * default: "" for most keys, but "0" for latitude, longitude and legalName. A
		 * JSONException stops the copy and leaves map holding only the keys filled so far.
		 */
		private void addDataToMap(JSONObject json) {
			try {
				map = new HashMap<String, String>();
                if (!json.isNull("address")) {
					map.put("address", json.getString("address"));
				} else {
					map.put("address", "");
				}
                if (!json.isNull("code")) {
					map.put("code", json.getString("code"));
				} else {
					map.put("code", "");
				}
                if (!json.isNull("content")) {
					map.put("content", json.getString("content"));
				} else {
					map.put("content", "");
				}
                if (!json.isNull("contactName")) {
					map.put("contactName", json.getString("contactName"));
				} else {
					map.put("contactName", "");
				}
                if (!json.isNull("contactPhone")) {
					map.put("contactPhone", json.getString("contactPhone"));
				} else {
					map.put("contactPhone", "");
				}
                if (!json.isNull("email")) {
					map.put("email", json.getString("email"));
				} else {
					map.put("email", "");
				}
				if (!json.isNull("id")) {
					map.put("id", json.getString("id"));
				} else {
					map.put("id", "");
				}
				if (!json.isNull("latitude")) {
					map.put("latitude", json.getString("latitude"));
				} else {
					map.put("latitude", "0");
				}
				if (!json.isNull("longitude")) {
					map.put("longitude", json.getString("longitude"));
				} else {
					map.put("longitude", "0");
				}
				if (!json.isNull("legalName")) {
					map.put("legalName", json.getString("legalName"));
				} else {
					map.put("legalName", "0");
				}
				if (!json.isNull("name")) {
					map.put("name", json.getString("name"));
				} else {
					map.put("name", "");
				}
				if (!json.isNull("openHours")) {
					map.put("openHours", json.getString("openHours"));
				} else {
					map.put("openHours", "");
				}
				if (!json.isNull("qq")) {
					map.put("qq", json.getString("qq"));
				} else {
					map.put("qq", "");
				}
				if (!json.isNull("tfHoursEmergency")) {
					map.put("tfHoursEmergency", json.getString("tfHoursEmergency"));
				} else {
					map.put("tfHoursEmergency", "");
				}
				if (!json.isNull("isAuthenticate")) {
					map.put("isAuthenticate", json.getString("isAuthenticate"));
				} else {
					map.put("isAuthenticate", "");
				}
				if (!json.isNull("vip")) {
					map.put("vip", json.getString("vip"));
				} else {
					map.put("vip", "");
				}			
				if (!json.isNull("telephone")) {
					map.put("telephone", json.getString("telephone"));
				} else {
					map.put("telephone", "");
				}			
				if (!json.isNull("listImgUrl")) {
					map.put("listImgUrl", json.getString("listImgUrl"));
				} else {
					map.put("listImgUrl", "");			
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			
		
	}
	/**
	 * Fetches the page whose full URL is host plus "content", when execute is given "doGetString".
	 */
	class PageData extends BaseAsyncTask {

		public PageData(Activity context, String method) {
			super(context, method, null);
		}

		@Override
		protected String doInBackground(String... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			// When no text came back, nothing is cached and the WebView stays empty.
			if (getjS() != null) {
				String data = getjS();
				CacheService cacheService = new CacheService(SaleInfo.this);
				Url url = new Url();
				url.setData(data);
				url.setUrl(hashMap.get("content"));
				// A new key is inserted. An existing row is rewritten only when its stored data is
				// non-null and differs from the download, which avoids needless writes.
				if (!cacheService.findUrl("url", hashMap.get("content"))) {
					cacheService.saveUrl(url);					
				} else {
					Url u = cacheService.findUrlBy("url", hashMap.get("content"));
					if (u.getData() != null && !u.getData().equals(url.getData())) {
						u.setData(url.getData());
						cacheService.updateUrl(u);
					}
				}				
				webView.loadDataWithBaseURL(host, data, "text/html", "utf-8", null);
			}
		}

	}	
	
}
