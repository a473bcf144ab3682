package com.ralnenix.lib;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Gives each caller a new HttpClient of its own, for requests that need no session (image
 * checks, the update check and download). Its connection is not shared, so a caller that leaves
 * a body unread holds up no other request.
 */
public class HttpClientFactory {

	public HttpClientFactory(Context context) {
	}

	public HttpClient getDefaultClient() {
		return new DefaultHttpClient();
	}
}
