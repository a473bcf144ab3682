/*
 * Seeds the cache with a one-act "friends-list" page and creates CarFriend without starting it, to
 * check that the list and slider first come from that cache. It then runs the rest of the
 * lifecycle and waits for nine fresh acts to replace the cached one. After that it checks the
 * image freshness records, that a row opens SaleInfo with no bottom bar, and each function button.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.car.ui.widget.MyListView;
import com.ralnenix.car.ui.widget.SlideView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CarFriendTest {

	@Test
	public void actsShownFromTheCacheThenListedAndSlidAndTheButtonsWork() throws Exception {
		CacheService cache = new CacheService(Stand.app());
		Url cached = new Url();
		cached.setUrl("friends-list");
		// The cached JSON holds one target, so before any response the list shows it plus one
		// extra row and the slider shows one page.
		cached.setData("{\"start\":0,\"count\":1,\"total\":1,\"targets\":[{\"title\":\"缓存的活动\"}]}");
		cache.saveUrl(cached);

		ActivityController<CarFriend> c = Robolectric.buildActivity(CarFriend.class).create();
		final CarFriend friend = c.get();
		final ListAdapter rows = ((MyListView) friend.findViewById(R.id.list_view)).getAdapter();
		final SlideView slide = (SlideView) friend.findViewById(R.id.slide);
		assertEquals(1 + 1, rows.getCount()); // before any answer: the cached page
		assertEquals(1, slide.mViewPager.getAdapter().getCount());
		// The lifecycle is completed only after the cache checks, so those counts were read before
		// any network answer could arrive.
		c.start().postCreate(null).resume().visible();
		Stand.until(() -> rows.getCount() == 1 + 9 && slide.mViewPager.getAdapter().getCount() == 9);
		assertEquals(9, slide.n);
		// The fresh page overwrites the cached entry, so the seeded title is gone from the stored
		// data.
		assertFalse(cache.findUrlBy("url", "friends-list").getData().contains("缓存的活动"));
		// each act's images are checked for freshness: a 200 stores the image's utime
		Stand.until(() -> cache.findUrl("url", "/images/act/9_focus.png") && cache.findUrl("url", "/images/act/9.png"));

		((MyListView) friend.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
		// Position 1 is the first act; the counts above show one extra row ahead of the acts.
		Intent info = shadowOf(friend).getNextStartedActivity();
		assertEquals(SaleInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("/content/act/1.html", ((HashMap<?, ?>) info.getSerializableExtra("map")).get("content"));
		SaleInfo sale = Robolectric.buildActivity(SaleInfo.class, info).setup().get();
		// Opened from an act, SaleInfo hides its bottom bar.
		assertEquals(View.GONE, sale.findViewById(R.id.bottombar).getVisibility());

		friend.findViewById(R.id.func_join).performClick();
		assertEquals(CarFriendUnion.class.getName(), shadowOf(friend).getNextStartedActivity().getComponent().getClassName());
		friend.findViewById(R.id.func_help).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("帮助测试", shadowOf(help).getMessage().toString());
		friend.findViewById(R.id.func_more).performClick();
		// The "more" button hides the slider.
		assertEquals(View.GONE, slide.getVisibility());
		friend.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(friend).getNextStartedActivity().getComponent().getClassName());
	}
}
