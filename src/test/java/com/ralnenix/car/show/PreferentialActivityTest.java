package com.ralnenix.car.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferentialActivityTest {

	@Test
	public void venueOpensItsBrandsABrandItsPagesAndMoreTheFocusPages() throws Exception {
		Stand.app();
		PreferentialActivity show = Robolectric.buildActivity(PreferentialActivity.class).setup().get();
		show.findViewById(R.id.venues2_btn).performClick();
		Intent toBrands = new Intent(shadowOf(show).getNextStartedActivity());
		assertEquals(BrandActivity.class.getName(), toBrands.getComponent().getClassName());
		// The default 0 is returned when the extra is missing, so 2 shows it was set.
		assertEquals(2, toBrands.getIntExtra("flag", 0));

		BrandActivity brands = Robolectric.buildActivity(BrandActivity.class, toBrands).setup().get();
		GridView grid = (GridView) brands.findViewById(android.R.id.list);
		assertEquals(9, grid.getAdapter().getCount());
		// Both button labels are checked in one assertion by joining them with a space.
		assertEquals("返回 更多", ((TextView) brands.findViewById(R.id.brand_back_btn)).getText() + " " + ((TextView) brands.findViewById(R.id.more_btn)).getText());
		// Building the view for position 0 with no view to reuse gives a TextView holding the
		// brand name.
		assertEquals("别克", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		// Clicks position 0 with a null view and id 0, so only the position tells which brand was
		// chosen.
		grid.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf(brands).getNextStartedActivity();
		assertEquals(PrefereDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("201", toDetail.getStringExtra("value"));

		// 201 has two preferentials: two pages, two dots, the first focused, each page's image from the show service
		ActivityController<PrefereDetailActivity> c = Robolectric.buildActivity(PrefereDetailActivity.class, toDetail).setup();
		PrefereDetailActivity detail = c.get();
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.prefere_detail_pager);
		Stand.until(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) detail.findViewById(R.id.prefere_detail_view_group);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.focus, bg(dots, 0));
		assertEquals(R.drawable.blur, bg(dots, 1));
		final ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.album_imgview);
		// The page image fills in only when its request to the show service has answered.
		Stand.until(() -> image.getDrawable() != null);
		c.stop();

		// more, from the brands and from the venues: the focus items as pages, one dot each, dots follow the page
		brands.findViewById(R.id.more_btn).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(brands).getNextStartedActivity().getComponent().getClassName());
		show.findViewById(R.id.prefere_more_btn).performClick();
		Intent toMore = shadowOf(show).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), toMore.getComponent().getClassName());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, toMore).setup().get();
		final ViewPager adv = (ViewPager) more.findViewById(R.id.adv_pager);
		Stand.until(() -> adv.getAdapter() != null);
		assertEquals(4, adv.getAdapter().getCount());
		assertNotNull(adv.getChildAt(0).findViewById(R.id.album_imgview));
		ViewGroup advDots = (ViewGroup) more.findViewById(R.id.viewGroup);
		assertEquals(4, advDots.getChildCount());
		// The dot assertions follow at once, with no looper run, so the dots must change during
		// setCurrentItem itself.
		adv.setCurrentItem(2);
		assertEquals(R.drawable.blur, bg(advDots, 0));
		assertEquals(R.drawable.focus, bg(advDots, 2));
	}

	static int bg(ViewGroup dots, int i) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, here focus or
		// blur.
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}
}
