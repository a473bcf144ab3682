package com.ralnenix.lib;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralnenix.car.CarApp;
import com.ralnenix.car.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends host + method with the application's shared DefaultHttpClient, so the login session
 * cookie goes with every request. The first execute argument is the mode: "doGet", "doPost" or
 * "delete" (params as query for doGet and delete, as form body for doPost), or "doGetString",
 * which fetches method as a whole URL and keeps the body as text for getjS(). doInBackground
 * returns, and keeps in result, "SC_OK" on HTTP 200, "SC_CREATED" on 201 and "" otherwise (also
 * when no response came back).
 */
public class BaseAsyncTask extends AsyncTask<String, Void, String> {
	private CarApp myApplication;
	private String method;
	private String host = "";
	private Map<String, String> params;
	protected String result = "";
	private HttpRequestBase request;
	private JSONObject jsNet;
	private String jS;

	/**
	 * params may be null; entries with a null value are not sent. The Activity's application must
	 * be a CarApp.
	 */
	public BaseAsyncTask(Activity context, String method, Map<String, String> params) {
		host = context.getString(R.string.host);
		myApplication = (CarApp) context.getApplication();
		this.method = method;
		this.params = params;
	}

	@Override
	protected String doInBackground(String... params) {
		String mode = params[0];
		if ("doGet".equals(mode)) {
			send(new HttpGet(host + method + query()), false);
		} else if ("doPost".equals(mode)) {
			HttpPost httpPost = new HttpPost(host + method);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(pairs(), "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			send(httpPost, false);
		} else if ("delete".equals(mode)) {
			send(new HttpDelete(host + method + query()), false);
		} else if ("doGetString".equals(mode)) {
			send(new HttpGet(method), true);
		}
		return result;
	}

	/**
	 * The body is read as UTF-8 whatever the status. With asString it is kept for getjS() on 200
	 * only; otherwise it is parsed into jsNet, which stays null if it is not a JSON object.
	 */
	private void send(HttpRequestBase httpRequest, boolean asString) {
		request = httpRequest;
		DefaultHttpClient httpClient = myApplication.getDefaultHttpClient();
		System.out.println(request.getMethod() + " " + request.getURI());
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			int status = httpResponse.getStatusLine().getStatusCode();
			System.out.println("getStatusCode = " + status);
			HttpEntity entity = httpResponse.getEntity();
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			if (status == HttpStatus.SC_OK) {
				result = "SC_OK";
			} else if (status == HttpStatus.SC_CREATED) {
				result = "SC_CREATED";
			}
			if (asString) {
				if (status == HttpStatus.SC_OK) {
					jS = body;
				}
			} else {
				jsNet = new JSONObject(body);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private List<NameValuePair> pairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
		}
		return pairs;
	}

	private String query() {
		List<NameValuePair> pairs = pairs();
		if (pairs.isEmpty()) {
			return "";
		}
		return "?" + URLEncodedUtils.format(pairs, "UTF-8");
	}

	/**
	 * Does nothing before the request has been created.
	 */
	public void httpAbort() {
		if (request != null) {
			request.abort();
		}
	}

	/**
	 * The response body as JSON (of any status), or null when none was read or parsed.
	 */
	public JSONObject getJsNet() {
		return jsNet;
	}

	/**
	 * The body of a "doGetString" request answered with 200, or null.
	 */
	public String getjS() {
		return jS;
	}
}
