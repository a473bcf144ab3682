/*
 * Shows the exhibition carousel. A background task fetches the focus list; then, on the main
 * thread, each entry becomes a ViewPagerItemView page plus a small dot in viewGroup. The adapter
 * is set only after all pages and dots exist. The page listener lights the dot whose index matches
 * the selected page.
 */
package com.ralnenix.car.show;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnenix.car.R;

/**
 * 更多：车展轮转图
 */
public class MoreActivity extends Activity {

	private ViewPager advPager;
	// 轮转图页面
	private List<View> pageViews = new ArrayList<View>();
	// 图片的图标
	private ImageView[] imageViews = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		advPager.setOnPageChangeListener(new AdvPageChangeListener());
		new DataTask().execute();
	}

	private final class DataTask extends AsyncTask<Void, Integer, List<Focus>> {

		@Override
		protected List<Focus> doInBackground(Void... params) {
			try {
				return ListDataService.getFocusListData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null stands for any failure, network or JSON, and makes onPostExecute leave the
			// screen without pages or dots.
			return null;
		}

		// 数据绑定在GUI线程中执行
		protected void onPostExecute(List<Focus> result) {
			if (null == result) {
				return;
			}
			ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
			imageViews = new ImageView[result.size()];
			for (int i = 0; i < result.size(); i++) {
				ViewPagerItemView itemView = new ViewPagerItemView(MoreActivity.this);
				itemView.setData(result.get(i));
				pageViews.add(itemView);

				ImageView imageView = new ImageView(MoreActivity.this);
				// Each dot is 12 by 12 pixels with 5 pixels of padding per side. The first dot
				// starts as focus because the pager opens on page 0.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(12, 12));
				imageView.setPadding(5, 5, 5, 5);
				imageView.setBackgroundResource(i == 0 ? R.drawable.focus : R.drawable.blur);
				imageViews[i] = imageView;
				group.addView(imageView);
			}
			advPager.setAdapter(new AdvAdapter());
		}
	}

	// 轮转图适配器
	private final class AdvAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	// 轮转图页面切换监听：圆点跟随页面
	private final class AdvPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the selected page; for example, selecting page 2 of 4 gives the dots blur,
			// blur, focus, blur.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setBackgroundResource(arg0 == i ? R.drawable.focus : R.drawable.blur);
			}
		}
	}

}
