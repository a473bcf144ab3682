/*
 * Base for this package's screens: it supplies the shared ImageLoader instance, a Gson instance, a
 * fade-in listener, and a CarClientUsage built in onCreate. Subclasses must call super.onCreate
 * before using carClientUsage. CheckModified takes a relative image path, prefixes it with
 * image_host, and drops that URL from the loader's disk cache when the check reports "modified".
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ralnenix.car.R;
import com.ralnenix.lib.CarClientUsage;
import com.ralnenix.lib.CheckModifiedAsyncTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CarClientUsage carClientUsage;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		carClientUsage = new CarClientUsage(this);
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so all activities share one record of URIs already shown, and
		 * each URI fades in only the first time it loads in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			boolean modified = false;
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				//列表中没有  则 将url 加入
				modified = !displayedImages.contains(imageUri);
				if (modified) {
					// A newly seen image fades in over 500 milliseconds, then its URI is recorded
					// so later loads show it at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	class CheckModified extends CheckModifiedAsyncTask{
		String url = "";
		/**
		 * headMethod is the relative image path passed to the base task; url keeps the full
		 * address used as the disk cache key.
		 */
		public CheckModified(Activity context, String headMethod) {
			super(context,headMethod);
			String host = getString(R.string.image_host);
			url =host+headMethod;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the result "modified" evicts the cached file, so the next display fetches it
			// again; any other result keeps the cached copy.
			if(result.equals("modified")){
				DiscCacheUtil.removeFromCache(url, imageLoader.getDiscCache());
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return super.doInBackground(params);
		}
	}
}
