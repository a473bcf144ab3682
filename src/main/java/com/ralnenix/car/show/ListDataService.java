/*
 * Fetches JSON lists from the service address that PropertyManager supplies. It turns each entry's
 * folderName and thumb into Preferential or Focus objects. Both public methods go through
 * readTargets, which downloads the whole body, parses it and returns its targets array. The calls
 * block on the network; MoreActivity runs getFocusListData inside an AsyncTask's doInBackground.
 */
package com.ralnenix.car.show;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车展服务数据读取
 */
public class ListDataService {

	/**
	 * 读取某品牌（类型）的优惠列表
	 */
	public static List<Preferential> getPrefereListData(int type) throws Exception {
		JSONArray targets = readTargets(PropertyManager.readServiceUrl()
				+ "/preferentials?type=" + type);
		List<Preferential> lists = new ArrayList<Preferential>();
		for (int i = 0; i < targets.length(); i++) {
			JSONObject o = targets.getJSONObject(i);
			Preferential prefere = new Preferential();
			// getString throws JSONException when a key is missing, so one bad entry fails the
			// whole list instead of being skipped.
			prefere.setFolderName(o.getString("folderName"));
			prefere.setThumb(o.getString("thumb"));
			lists.add(prefere);
		}
		return lists;
	}

	/**
	 * 读取轮转图列表
	 */
	public static List<Focus> getFocusListData() throws Exception {
		JSONArray targets = readTargets(PropertyManager.readServiceUrl()
				+ "/focus");
		List<Focus> lists = new ArrayList<Focus>();
		for (int i = 0; i < targets.length(); i++) {
			JSONObject o = targets.getJSONObject(i);
			Focus focus = new Focus();
			focus.setFolderName(o.getString("folderName"));
			focus.setThumb(o.getString("thumb"));
			lists.add(focus);
		}
		return lists;
	}

	/** 请求地址，返回其 JSON 的 targets 数组 */
	private static JSONArray readTargets(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 only at end of stream. Every chunk is collected in memory first, so
			// the body is decoded as UTF-8 in one pass and multi-byte characters split across
			// chunks stay intact.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8")).getJSONArray("targets");
		} finally {
			// Runs both on success and when an exception is thrown; the exception itself still
			// reaches the caller.
			conn.disconnect();
		}
	}

}
