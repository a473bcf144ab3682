/*
 * Shows one offer's thumbnail as a pager page. setData builds the image URL from the configured
 * service address, "/preimages/", the offer's folder name and its thumb, then hands it to
 * SyncImageLoader. The loaded bitmap is kept so that recycle can clear the ImageView and free the
 * bitmap. reload fetches the same URL again for the offer last passed to setData.
 */
package com.ralnenix.car.show;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnenix.car.R;

/**
 * 优惠列表自定义加载控件
 */
public class PreferePagerItemView extends FrameLayout {

	private ImageView mAlbumImageView;
	private Preferential prefere;
	private Bitmap mBitmap;
	View view = null;
	private SyncImageLoader syncImageLoader;

	public PreferePagerItemView(Context context) {
		super(context);
		setupViews();
		syncImageLoader = new SyncImageLoader();
	}

	public PreferePagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
		syncImageLoader = new SyncImageLoader();
	}

	private void setupViews() {
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.viewpager_itemview, null);
		mAlbumImageView = (ImageView) view.findViewById(R.id.album_imgview);
		addView(view);
	}

	public void setData(Preferential prefere) {

		this.prefere = prefere;
		try {
			// With address A, folder f and thumb t the URL is A/preimages/f/t.
			String url = PropertyManager.readServiceUrl() + "/preimages/"
					+ prefere.getFolderName() + "/" + prefere.getThumb();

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
		// Needs setData to have run first; with prefere still null the URL build throws and the
		// catch only prints it.
		try {
			String url = PropertyManager.readServiceUrl() + "/preimages/"
					+ prefere.getFolderName() + "/" + prefere.getThumb();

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

	/**
	 * Scales each axis on its own, so the aspect ratio can change: a 200x100 target scaled to
	 * 100x100 uses factors 0.5 and 1.0.
	 */
	public static Bitmap zoomBitmap(Bitmap target, int TARGET_WIDTH,
			int TARGET_HEIGHT) {
		int width = target.getWidth();
		int height = target.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) TARGET_WIDTH / width);
		float scaleHeight = ((float) TARGET_HEIGHT / height);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap result = Bitmap.createBitmap(target, 0, 0, width, height,
				matrix, true);
		return result;
	}

}
