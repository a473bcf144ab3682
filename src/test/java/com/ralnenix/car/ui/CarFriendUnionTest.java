/*
 * Opens CarFriendUnion and moves its list through the first page, two load-more steps, a
 * pull-to-refresh that resets it and a keyword search. It then checks that a row opens SaleInfo
 * with that row's title and content and that settings opens SettingActivity.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.car.ui.widget.MyListView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarFriendUnionTest {

	@Test
	public void friendsPagedRefreshedSearchedCachedAndARowOpensSaleInfo() throws Exception {
		Stand.app();
		CarFriendUnion union = Robolectric.buildActivity(CarFriendUnion.class).setup().get();
		final MyListView list = (MyListView) union.findViewById(R.id.list_view);
		final ListAdapter rows = list.getAdapter();
		Stand.until(() -> rows.getCount() == 1 + 9);
		assertTrue(new CacheService(union).findUrl("url", "worlds-list"));
		// Each selection of the last row loads one more page: 9, then 18, then 20, since the last
		// page holds only 2. Each count adds the list's extra row.
		for (final int n : new int[] { 18, 20 }) {
			list.setSelection(rows.getCount() - 1);
			Stand.until(() -> rows.getCount() == 1 + n);
		}
		// The pull reuses CarSaleTest's touch helper and brings the list back to the first page of
		// 9.
		CarSaleTest.pull(list);
		Stand.until(() -> rows.getCount() == 1 + 9);

		((EditText) union.findViewById(R.id.search_et)).setText("俱乐部");
		union.findViewById(R.id.search_iv).performClick();
		Stand.until(() -> rows.getCount() == 1 + 5);
		// Position 1 is the first search hit, whose row map carries the club's title and content
		// path.
		list.performItemClick(null, 1, 1);
		Intent info = shadowOf(union).getNextStartedActivity();
		assertEquals(SaleInfo.class.getName(), info.getComponent().getClassName());
		HashMap<?, ?> row = (HashMap<?, ?>) info.getSerializableExtra("map");
		assertEquals("贵阳自驾游俱乐部", row.get("title"));
		assertEquals("/content/friend/16.html", row.get("content"));

		union.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(union).getNextStartedActivity().getComponent().getClassName());
	}
}
