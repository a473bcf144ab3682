/*
 * Shows one Focus item's image as a rotating-banner page. setData builds the image URL from the
 * service address, "/stickimages/", the item's folder name and its thumb, then loads it with
 * SyncImageLoader into the ImageView. The last loaded bitmap is kept so recycle can release it.
 * reload repeats the fetch for the Focus last given to setData.
 */
package com.ralnenix.car.show;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnenix.car.R;

/**
 * 轮转图自定义加载控件
 */
public class ViewPagerItemView extends FrameLayout {

	private ImageView mAlbumImageView;
	private Focus focus;
	private Bitmap mBitmap;
	private SyncImageLoader syncImageLoader;

	public ViewPagerItemView(Context context) {
		super(context);
		setupViews();
		syncImageLoader = new SyncImageLoader();
	}

	public ViewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
		syncImageLoader = new SyncImageLoader();
	}

	private void setupViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.viewpager_itemview, null);
		mAlbumImageView = (ImageView) view.findViewById(R.id.album_imgview);
		addView(view);
	}

	public void setData(Focus focus) {
		this.focus = focus;

		try {
			String url = PropertyManager.readServiceUrl() + "/stickimages/"
					+ focus.getFolderName() + "/" + focus.getThumb();
			syncImageLoader.loadImage(0, url,
					new SyncImageLoader.OnImageLoadListener() {
						@Override
						public void onImageLoad(Integer t, Bitmap bitmap) {
							// Kept so that recycle can free this bitmap later.
							mBitmap = bitmap;
							mAlbumImageView.setImageBitmap(bitmap);
						}

						@Override
						public void onError(Integer t) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void recycle() {
		// The view is cleared before the bitmap is recycled, so it never draws a freed bitmap.
		mAlbumImageView.setImageBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Reloads the product image.
	 */
	public void reload() {
		// Needs setData to have run first; with focus still null the URL build throws and the
		// catch only prints it.
		try {
			String url = PropertyManager.readServiceUrl() + "/stickimages/"
					+ focus.getFolderName() + "/" + focus.getThumb();
			syncImageLoader.loadImage(0, url,
					new SyncImageLoader.OnImageLoadListener() {
						@Override
						public void onImageLoad(Integer t, Bitmap bitmap) {
							mBitmap = bitmap;
							mAlbumImageView.setImageBitmap(bitmap);
						}

						@Override
						public void onError(Integer t) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
