/*
 * Sends a conditional GET for one path under the image host and records the server's Last-Modified
 * time in the local url cache. doInBackground calls doGet, which finds the cached row for the path
 * and sends its stored time as If-Modified-Since. On a 200 response that has a Last-Modified
 * header, it updates or inserts the row and sets result to modified. A 304 or any other outcome
 * leaves result as the empty string, and that is what the task returns.
 */
package com.ralnenix.lib;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ralnenix.car.R;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class CheckModifiedAsyncTask extends AsyncTask<String, Void, String> {

	private String method;

	private String host = "";
	public String result = "";

	private Context context;

	HttpGet httpGet;

	public CheckModifiedAsyncTask(Activity context, String method) {
		this.context = context;
		this.method = method;
		host = context.getString(R.string.image_host);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {
		doGet();
		return result;
	}

	protected void doGet() {
		CacheService urlService = new CacheService(context);

		// The path serves both as the request suffix and as the cache key.
		Url urlValue = urlService.findUrlBy("url", method);
		String utime = urlValue.getUtime();
		HttpClientFactory httpClientFactory = new HttpClientFactory(context);
		HttpClient httpClient = httpClientFactory.getDefaultClient();
		String url = host + method;
		System.out.println(url);
		HttpGet httpGet = new HttpGet(url);
		// Without a stored time the request is unconditional.
		if (utime != null) {
			String modifiedsince = urlService.stringToGMT(utime);
			httpGet.addHeader("If-Modified-Since", modifiedsince);
			System.out.println("If-Modified-Since = " + modifiedsince);
		}
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			System.out.println("getStatusCode = " + status);
			// A 304 means the cached copy is current, so nothing is written.
			if (status == HttpStatus.SC_NOT_MODIFIED) {
			} else if (status == HttpStatus.SC_OK) {
				Header last_modified = httpResponse.getLastHeader("Last-Modified");

				Header Content_Type = httpResponse.getLastHeader("Content-Type");

				if (last_modified != null) {
					System.out.println(last_modified.getValue());
					String last_Modified = last_modified.getValue();

					String lastModified = urlService.GMTToString(last_Modified);
					urlValue.setUtime(lastModified);
					urlValue.setUrl(method);
					urlValue.setMime(Content_Type.getValue());

					// updateUrl returns the number of affected rows; 0 means no row matched, so
					// the row is inserted instead.
					int affected = urlService.updateUrl(urlValue);
					System.out.println("affected = " + affected);
					if (affected == 0) {
						urlService.saveUrl(urlValue);
					}
					// Only a 200 that carries Last-Modified sets this; a 200 without it leaves
					// both the cache and result unchanged.
					result = "modified";
				}
			}
			// Reading the body to its end releases the connection.
			EntityUtils.consume(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
			// Network failures are printed and leave result empty.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
