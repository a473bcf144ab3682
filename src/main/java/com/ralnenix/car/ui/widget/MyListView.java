/*
 * A ListView with a pull-down-to-refresh header and a trigger that fires at the end of the list.
 * init inflates the header, measures it and hides it with a top padding of minus its height.
 * onTouchEvent moves a state machine through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and
 * REFRESHING, and changeHeaderViewByState redraws the header for each state. Pulling works only
 * after setonRefreshListener, and the owner must call onRefreshComplete when its reload ends.
 * onScroll calls OnLoadListener.onLoad when the bottom is reached.
 */
package com.ralnenix.car.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnenix.car.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滚动到底部加载更多的ListView。头部占列表的第0行。
 */
public class MyListView extends ListView implements OnScrollListener {

	/**
	 * state starts at DONE. REFRESHING is left only through onRefreshComplete, because
	 * onTouchEvent skips all changes while refreshing.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;

	// 手指移动距离与头部下移距离的比例
	private final static int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	// 头部内容的高度
	private int headContentHeight;

	// 一次触摸中是否已记下起点
	private boolean isRecored;
	private int startY;
	/**
	 * The first visible position, with the header counted as position 0. A pull can start only
	 * while this is 0, that is, while the header row is at the top.
	 */
	private int firstItemIndex;
	private int state;
	/**
	 * Set when the pull passes into RELEASE_To_REFRESH, so the next PULL_To_REFRESH redraw turns
	 * the arrow back. That redraw or the finger lifting clears it.
	 */
	private boolean isBack;
	/**
	 * False until setonRefreshListener is called; while false, onTouchEvent skips all pull
	 * handling.
	 */
	private boolean isRefreshable;

	// 最后一行是否可见，以及上次调用onLoad时的行数
	private boolean isLastShown;
	private int loadTotal;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// Pushing the header up by its own height hides it while it stays in the list as row 0.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		// Added as not selectable; getHeaderViewsCount in onScroll counts it.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// Turns the arrow half a turn about its centre in 250 ms and keeps the end angle;
		// reverseAnimation turns it back in 200 ms.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		isRefreshable = false;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// 最后一行刚出现，或出现时行数已变（新的一页已加入），才加载更多
		boolean lastShown = totalItemCount > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Example: while at the bottom, a new page raising the total from 21 to 31 fires onLoad
		// again without the last row leaving view.
		if (lastShown && (!isLastShown || loadTotal != totalItemCount)) {
			loadTotal = totalItemCount;
			if (loadListener != null) {
				loadListener.onLoad();
			}
		}
		isLastShown = lastShown;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			int tempY = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down away from the top records nothing, so ACTION_MOVE can still record the
				// start once the list reaches its top.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = tempY;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Both checks run in turn, but the first only moves to DONE, so one release cannot
				// do both. A release while REFRESHING leaves the header showing.
				if (state != REFRESHING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// distance is negative when the finger has moved above startY, which the
					// branches below treat as pushing the header away.
					int distance = (tempY - startY) / RATIO;
					if (state == RELEASE_To_REFRESH) {
						// Keeps the list at its top during the pull, so the drag moves the header
						// and not the rows.
						setSelection(0);
						// 往回推到头部高度以内，回到下拉状态；推到顶则结束
						if (distance < headContentHeight && distance > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_To_REFRESH) {
						setSelection(0);
						// 拉过头部高度，松开即可刷新
						if (distance >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						if (distance > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
						// Example: height 60 and distance 20 give padding -40, leaving 40 pixels
						// hidden. At distance 60 the header is fully shown, and pulling further
						// adds space above it.
						headView.setPadding(0, distance - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// Always passes the event on, so the list keeps scrolling normally alongside the pull
		// handling.
		return super.onTouchEvent(event);
	}

	// 按状态改变头部的显示
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			// Clearing first makes the arrow turn restart from its start angle each time this
			// state is entered.
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText(R.string.release);
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 由松开刷新状态推回来时，箭头转回去
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(R.string.drop_down);
			break;
		case REFRESHING:
			// Zero padding holds the header fully shown while refreshing, whatever the pull
			// distance was at release.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.loading);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow);
			tipsTextview.setText(R.string.drop_down);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Registering a listener is what turns pulling on.
		isRefreshable = true;
	}

	public void setonLoadListener(OnLoadListener loadListener) {
		// Unlike the refresh listener, this gates nothing: onScroll simply skips the call while it
		// is null.
		this.loadListener = loadListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	/**
	 * 数据刷新完成后调用：收起头部，更新最后更新时间
	 */
	public void onRefreshComplete() {
		state = DONE;
		// The time is written before the header collapses, so the text is current the next time
		// the header is pulled into view.
		setLastUpdated();
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void setLastUpdated() {
		// Formatted with the device's default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		lastUpdatedTextView.setText(getContext().getString(R.string.last_updated) + format.format(new Date()));
	}

	// 头部加入列表前先量出它的高度
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// A header inflated without a parent has no layout params, so full width and
			// wrap-content height are assumed for measuring.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A spec of 0 means an unspecified parent of size 0, so the header measures at its natural
		// width; only the measured height is used.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed height is measured exactly; otherwise the header gets whatever height its
		// content needs.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Fills the last-updated text when data is attached, so the header has a time to show
		// before the first refresh.
		setLastUpdated();
		super.setAdapter(adapter);
	}

}
