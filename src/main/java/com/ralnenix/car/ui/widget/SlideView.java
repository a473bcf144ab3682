/*
 * Stacks a ViewPager and a row of page-indicator dots in one FrameLayout. A RelativeLayout overlay
 * anchors the dots to the bottom-right corner. Callers supply the adapter with setPageAdapter and
 * the dot count with addPages. The count n must not exceed the number of dots built, because
 * onPageSelected reads mHintImages at indexes 0 to n-1. Page changes reach this view as the
 * pager's listener, and every dot is repainted so only the current page's dot uses the focused
 * drawable.
 */
package com.ralnenix.car.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnenix.car.R;

import java.util.ArrayList;

public class SlideView extends FrameLayout implements ViewPager.OnPageChangeListener {
	public ViewPager mViewPager;
	public LinearLayout mSlideHint;
	ArrayList<ImageView> mHintImages = new ArrayList<ImageView>();
	/**
	 * Number of indicator dots. addPages sets it, and it is the loop bound in both resetSlideHint
	 * and onPageSelected.
	 */
	public int n;
	private final static String TAG = "SlideView";

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mViewPager.setLayoutParams(lp);
		// Registering this view as the listener is what drives onPageSelected; without it the dots
		// would stay on page 0.
		mViewPager.setOnPageChangeListener(this);
		addView(mViewPager);
		// The overlay is added after the pager so it draws on top of it.
		addHintView(context);
	}

	public SlideView(Context context) {
		this(context, null);
	}

	private void addHintView(Context context) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		relativeLayout.setLayoutParams(lp);
		LinearLayout slideHint = new LinearLayout(context);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		slideHint.setLayoutParams(rllp);
		slideHint.setOrientation(LinearLayout.HORIZONTAL);
		relativeLayout.addView(slideHint);
		mSlideHint = slideHint;
		addView(relativeLayout);
	}

	private void resetSlideHint() {
		// Clearing both the list and the row first means a repeated addPages call rebuilds the
		// dots rather than appending more.
		mHintImages.clear();
		mSlideHint.removeAllViews();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Dot size is 15 dp in pixels; for example, density 2.0 gives len 30 and a bottom padding
		// of 15.
		final int len = (int) (15 * dm.density);
		mSlideHint.setPadding(0, 0, 0, len / 2);
		for (int i = 0; i < n; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(len, len));
			imageView.setPadding(len, 0, len, 0);
			// Dot 0 starts focused, matching a pager that has just received its adapter.
			if (i == 0)
				imageView.setBackgroundResource(R.drawable.page_indicator_focused);
			else
				imageView.setBackgroundResource(R.drawable.page_indicator);
			mHintImages.add(imageView);
			mSlideHint.addView(imageView);
		}
	}

	public void setPageAdapter(PagerAdapter pagerAdapter) {
		mViewPager.setAdapter(pagerAdapter);
	}

	public void addPages(int n) {
		// Call this only after the views exist; resetSlideHint uses the current n right away.
		this.n = n;
		resetSlideHint();
	}

	void log(String info) {
		Log.d(TAG, info);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The focused index comes from the pager's current item, not from the callback argument.
		int iCurrentI = mViewPager.getCurrentItem();
		for (int i = 0; i < n; i++) {
			if (i == iCurrentI)
				mHintImages.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
			else
				mHintImages.get(i).setBackgroundResource(R.drawable.page_indicator);
		}
	}
}
