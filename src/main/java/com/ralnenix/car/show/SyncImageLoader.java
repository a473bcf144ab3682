/*
 * Downloads a bitmap on a new thread for each call and reports back through a Handler, so
 * listeners run on the thread that created the loader. The Integer tag t is passed through
 * unchanged so a caller can match results to requests.
 */
package com.ralnenix.car.show;

import java.io.InputStream;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

/**
 * 异步图片加载器：在后台线程下载图片，在主线程回调
 */
public class SyncImageLoader {

	/** 创建于主线程，回调经它回到主线程 */
	private Handler handler = new Handler();

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Bitmap bitmap);

		public void onError(Integer t);
	}

	public void loadImage(final Integer t, final String url,
			final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null bitmap covers both a failed download and a stream that
						// BitmapFactory could not decode; both cases go to onError.
						if (result != null) {
							listener.onImageLoad(t, result);
						} else {
							listener.onError(t);
						}
					}
				});
			}
		}).start();
	}

}
