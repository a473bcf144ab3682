package com.ralnenix.car.show;

import static com.ralnenix.car.show.PreferentialActivityTest.bg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrefereDetailActivityTest {

	private static ActivityController<PrefereDetailActivity> create(String value) {
		return Robolectric.buildActivity(PrefereDetailActivity.class, new Intent().putExtra("value", value)).create();
	}

	@Test
	public void typeWithoutPreferentialsShowsNotUp() throws Exception {
		Stand.app();
		PrefereDetailActivity detail = create("107").start().postCreate(null).resume().visible().get();
		final ViewGroup notUp = (ViewGroup) detail.findViewById(R.id.not_up_rl);
		// The not_up image is added only once the server's answer arrives, so the test waits for
		// it.
		Stand.until(() -> notUp.getChildCount() == 1);
		assertEquals(R.drawable.not_up, shadowOf(((ImageView) notUp.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertNull(((ViewPager) detail.findViewById(R.id.prefere_detail_pager)).getAdapter());
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.prefere_detail_view_group)).getChildCount());
	}

	@Test
	public void pagesAdvanceByThemselvesButNotUnderAFinger() throws Exception {
		Stand.app();
		ActivityController<PrefereDetailActivity> c = create("101");
		final ViewPager pager = (ViewPager) c.get().findViewById(R.id.prefere_detail_pager);
		// a finger on the pager from before the pages are set until past the first period (3 s): the page stays
		touch(pager, MotionEvent.ACTION_DOWN);
		PrefereDetailActivity detail = c.start().postCreate(null).resume().visible().get();
		Stand.until(() -> pager.getAdapter() != null);
		assertEquals(4, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) detail.findViewById(R.id.prefere_detail_view_group);
		assertEquals(4, dots.getChildCount());
		// 3300 ms passes the 3-second period by 300 ms, so at least one tick is due; idling the
		// looper runs it, and the page must still be 0.
		Thread.sleep(3300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());

		// released: the next period moves on to page 2, and the dots follow
		touch(pager, MotionEvent.ACTION_UP);
		// After the UP, the next tick moves to index 1 and the dots switch to blur for page 0 and
		// focus for page 1.
		Stand.until(() -> pager.getCurrentItem() == 1);
		assertEquals(R.drawable.blur, bg(dots, 0));
		assertEquals(R.drawable.focus, bg(dots, 1));
		// left and shown again: the pages go on advancing
		c.pause().stop().restart().resume();
		Stand.until(() -> pager.getCurrentItem() == 2);
		c.stop();
	}

	private static void touch(ViewPager pager, int action) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at (10, 10), inside the pager, with down time and event time both
		// now.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}
}
