/*
 * Fetches home-page ads from /v1/indexads and /v1/adgates and keeps the last JSON body of each in
 * the local url cache under a fixed key. On a 200 response the body is compared with the cached
 * copy, and a missing or changed entry is saved. That save is reported through the two-argument
 * ForBack callback, and then the one-argument callback runs for every 200 response. The two
 * methods differ only in path and cache key.
 */
package com.ralnenix.lib;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class CarClientUsage {

	private CarClient carClient;
	private Context context;

	public CarClientUsage(Context context) {
		this.context = context;
		carClient = CarClient.getInstance(context);
	}

	public void getMainImages(Map<String, String> paramMap, final ForBack forBack) {
		RequestParams params = new RequestParams(paramMap);
		carClient.get("/v1/indexads", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only a 200 status does anything; other status codes passed to onSuccess are
				// ignored.
				if (statusCode == HttpStatus.SC_OK) {
					//cacheData

					CacheService cacheService = new CacheService(context);
					Url url = new Url();
					url.setData(response.toString());
					url.setUrl("home-focusImgUrl");
					//checkUpdate
					if (!cacheService.findUrl("url", "home-focusImgUrl")) {
						cacheService.saveUrl(url);
						forBack.addDataToMap(response, true);
					} else {
						Url result = cacheService.findUrlBy("url", "home-focusImgUrl");
						// A cached row with null data is left as it is and triggers no flagged
						// callback.
						if (result.getData() != null) {
							if (!result.getData().equals(url.getData())) {
								result.setData(url.getData());
								cacheService.updateUrl(result);
								forBack.addDataToMap(response, true);
							}
						}
					}
					// This runs after the flagged call as well, so a new or changed body reaches
					// the caller twice, once with the flag and once without.
					forBack.addDataToMap(response);
				}
			}
		});
	}

	public void getAdgates(Map<String, String> paramMap, final ForBack forBack) {
		RequestParams params = new RequestParams(paramMap);
		carClient.get("/v1/adgates", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == HttpStatus.SC_OK) {
					
					CacheService cacheService = new CacheService(context);
					Url url = new Url();
					url.setData(response.toString());
					url.setUrl("adgates");
					//checkUpdate
					if (!cacheService.findUrl("url", "adgates")) {
						cacheService.saveUrl(url);
						forBack.addDataToMap(response, true);
					} else {
						Url result = cacheService.findUrlBy("url", "adgates");
						if (result.getData() != null) {
							if (!result.getData().equals(url.getData())) {
								result.setData(url.getData());
								cacheService.updateUrl(result);
								forBack.addDataToMap(response, true);
							}
						}
					}
					forBack.addDataToMap(response);
				}
			}
		});
	}

	/**
	 * Callback that the caller implements; the boolean variant marks data that is new compared
	 * with the cache.
	 */
	public interface ForBack {
		/***
		 * 更新Activity传来的数据
		 */
		void addDataToMap(JSONObject js);

		/**
		 * 更新Activity传来的数据并更新缓存模式下的视图
		 */
		void addDataToMap(JSONObject js, boolean flag);
	}
}
