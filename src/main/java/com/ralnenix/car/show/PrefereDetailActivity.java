/*
 * Shows a pager of offer images for the category passed as the "value" extra, with one dot per
 * image and automatic advance every three seconds. initViewPager starts DataTask, which turns the
 * value into an int and fetches the list off the main thread. onPostExecute then builds the dots,
 * sets the adapter and schedules ScrollTask. ScrollTask runs on the scheduler thread, moves
 * currentItem forward and posts to switchHandler, which changes the page on the main thread.
 * Touching the pager pauses the advance through isContinue, and onStop stops the timer.
 */
package com.ralnenix.car.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnenix.car.R;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 优惠
 */
public class PrefereDetailActivity extends Activity {

	private ViewPager guidePager;
	// 轮转图适配器
	private PreferePagerAdapter mViewPagerAdapter;
	/**
	 * Cleared by the touch listener while a finger is down or moving, so a ScrollTask tick that
	 * lands during a drag does nothing; set again on lift or any other action.
	 */
	private boolean isContinue = true;

	// 图片的图标
	private ImageView[] imageViews = null;
	/**
	 * Scratch reference to the dot being built in onPostExecute; each new dot is also stored in
	 * imageViews.
	 */
	private ImageView imageView = null;
	// 当前选中页的索引
	private AtomicInteger what = new AtomicInteger(0);
	// 当前图片索引
	private int currentItem;
	// 轮转图数量
	private int switchImageCount;
	// 定时轮转
	private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefere_detail);
		initViewPager();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop shut the scheduler down: a new one advances the pages again once they are set.
		if (scheduledExecutorService.isShutdown()) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			if (mViewPagerAdapter != null) {
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3, TimeUnit.SECONDS);
			}
		}
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private void initViewPager() {
		guidePager = (ViewPager) findViewById(R.id.prefere_detail_pager);

		Intent intent = getIntent();
		// The launching intent must carry an extras bundle, since this line is outside the try and
		// a missing bundle throws here.
		String value = intent.getExtras().getString("value");
		try {
			// 在后台线程加载优惠数据，结果在 onPostExecute() 中回到主线程处理
			DataTask task = new DataTask(this);
			task.execute(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		guidePager.setOnPageChangeListener(new GuidePageChangeListener());
		guidePager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false leaves the event unconsumed, so the pager still gets it and can
				// be swiped.
				return false;
			}
		});

		/** 返回按钮 */
		Button backBtn = (Button) findViewById(R.id.detail_back_btn);
		backBtn.setOnClickListener(new BackOnClickListener());
	}

	/** 返回按钮点击监听 */
	public final class BackOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			finish();
		}
	}

	private final class DataTask extends
			AsyncTask<String, Integer, List<Preferential>> {

		private Context context;
		List<Preferential> lists = null;

		public DataTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<Preferential> doInBackground(String... params) {

			try {
				// A null or non-numeric value throws here; the catch leaves lists null, so
				// onPostExecute shows the not_up image instead of pages.
				int type = Integer.parseInt(params[0]);
				lists = ListDataService.getPrefereListData(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lists;
		}

		// 数据绑定必须放在onPostExecute()里，因为它是在GUI线程中执行
		protected void onPostExecute(List<Preferential> result) {
			// Null and empty lists both take the placeholder branch, so no dots, adapter or timer
			// are set up for them.
			if (null != result && result.size() > 0) {
				// 图片视图组
				ViewGroup group = (ViewGroup) findViewById(R.id.prefere_detail_view_group);
				imageViews = new ImageView[result.size()];
				for (int i = 0; i < result.size(); i++) {
					imageView = new ImageView(context);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(12, 12));
					imageView.setPadding(5, 5, 5, 5);
					imageViews[i] = imageView;
					// The pager opens on page 0, so the first dot starts as focus and every other
					// dot as blur.
					if (i == 0) {
						imageViews[i].setBackgroundResource(R.drawable.focus);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.blur);
					}
					group.addView(imageViews[i]);
				}
				// 界面适配器
				mViewPagerAdapter = new PreferePagerAdapter(context, result);
				// 切换图片总数
				switchImageCount = mViewPagerAdapter.getCount();
				guidePager.setAdapter(mViewPagerAdapter);
				// If onStop already shut this scheduler, scheduling is left to onStart, which will
				// then find the adapter set and start a new timer.
				if (!scheduledExecutorService.isShutdown()) {
					scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3, TimeUnit.SECONDS);
				}
			} else {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.not_up_rl);
				ImageView iv = new ImageView(context);
				iv.setImageResource(R.drawable.not_up);
				rl.addView(iv);
			}
			
		}
	}

	// 轮转图页面切换监听
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			what.getAndSet(arg0);
			// On each pass the selected dot is set to focus and every other dot to blur, so only
			// dot arg0 ends up highlighted.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.focus);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.blur);
				}
			}
			// Keeps the auto-advance in step, so after a manual swipe the next tick moves on from
			// the page the user chose.
			currentItem = arg0;
		}
	};

	private class ScrollTask implements Runnable {

		public void run() {
			if (!isContinue) {
				return;
			}
			synchronized (guidePager) {
				// Wraps to the first page after the last one, e.g. with 4 pages and currentItem 3,
				// (3 + 1) % 4 = 0; the count is set before any ScrollTask is scheduled.
				currentItem = (currentItem + 1) % switchImageCount;
				// The pager may only be changed on the main thread, so the tick only posts a
				// message instead of calling setCurrentItem here.
				switchHandler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there; it reads
	 * currentItem as ScrollTask left it.
	 */
	private Handler switchHandler = new Handler() {
		public void handleMessage(Message msg) {
			guidePager.setCurrentItem(currentItem);

		};
	};

}
