package com.ralnenix.car;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * The application: holds the map manager the map screens share, the one HttpClient of the app
 * (so the login session cookie goes with every request) and initialises the image loader.
 */
public class CarApp extends Application {
	private static CarApp mInstance = null;
	/** Created and initialised by the first map screen that finds it null. */
	public BMapManager mBMapManager = null;
	private DefaultHttpClient mDefaultHttpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Every image is kept in memory and on disc; the screens evict the disc copy of an image
		// that has changed on the server.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static CarApp getInstance() {
		return mInstance;
	}

	/**
	 * One client for the whole app, with its cookies; its connection manager lets tasks that run
	 * at the same time use it.
	 */
	public synchronized DefaultHttpClient getDefaultHttpClient() {
		if (mDefaultHttpClient == null) {
			mDefaultHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		}
		return mDefaultHttpClient;
	}

	/**
	 * 百度地图的网络与授权状态回调
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			if (iError != 0) {
				Toast.makeText(CarApp.getInstance().getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				Toast.makeText(CarApp.getInstance().getApplicationContext(), "地图授权Key校验失败！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
