/*
 * Drives CarSaleItem from CarSale's tiles. The open helper clicks a tile, checks the started
 * intent's category and builds the list screen from that intent. The tests cover paging that skips
 * unavailable targets, the "preferentials-list" cache, pull-to-refresh, a row opening SaleInfo
 * with its data, and load-more stopping at the adjusted total. startIndex reads the private offset
 * by reflection once pending work has settled, and pull scrolls to the top and feeds in a
 * synthetic drag.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.car.ui.widget.MyListView;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarSaleTest {

	@Test
	public void tileListsItsCategoryPagedRefreshedCachedAndARowOpensSaleInfo() throws Exception {
		final MyListView list = open(R.id.car_service_fours, "XSD");
		final ListAdapter a = list.getAdapter();
		Stand.until(() -> a.getCount() == 1 + 7); // ids 1-9 less unavailable 3 and 9
		assertTrue(new CacheService(list.getContext()).findUrl("url", "preferentials-list"));
		list.setSelection(a.getCount() - 1); // scrolled to the end: the next page
		Stand.until(() -> a.getCount() == 1 + 10);
		// The first page of 9 showed 7 and the second page added 3, so all 10 available are held;
		// an offset of 18 is two pages of 9.
		list.setSelection(a.getCount() - 1); // all 10 held, though 3 and 9 were on the first page
		assertEquals(18, startIndex(list)); // no third page
		pull(list);
		Stand.until(() -> a.getCount() == 1 + 7);

		// Position 2 is the second target; its map carries the title, business id, content path
		// and list image path, all as strings.
		list.performItemClick(null, 2, 2);
		Intent info = shadowOf((CarSaleItem) list.getContext()).getNextStartedActivity();
		assertEquals(SaleInfo.class.getName(), info.getComponent().getClassName());
		HashMap<?, ?> row = (HashMap<?, ?>) info.getSerializableExtra("map");
		assertEquals("大众汽车贵阳金阳4S店·首保免工时费", row.get("title"));
		assertEquals("2", row.get("businessId"));
		assertEquals("/content/preferential/2.html", row.get("content"));
		assertEquals("/images/preferential/2.png", row.get("listImgUrl"));

		// the gas-station tile lists the gas-station sales under its own title
		final MyListView gas = open(R.id.car_service_gasstation, "JYZ");
		Stand.until(() -> gas.getAdapter().getCount() == 1 + 1);
		assertEquals("加油站", ((TextView) ((CarSaleItem) gas.getContext()).findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void unavailableTargetsAreDroppedAndLoadMoreStopsAtTheAdjustedTotal() throws Exception {
		final MyListView list = open(R.id.car_service_beauty, "MRD");
		final ListAdapter a = list.getAdapter();
		Stand.until(() -> a.getCount() == 1 + 4); // 5 less unavailable id 15
		for (int i = 1; i < a.getCount(); i++) {
			TextView title = (TextView) a.getView(i, null, list).findViewById(R.id.title);
			assertFalse(title.getText().toString().contains("空调清洗")); // the title of id 15
		}
		list.setSelection(a.getCount() - 1);
		// After one page the offset is 9, and reaching the end must leave it there, because the 4
		// shown targets are already the whole adjusted total.
		assertEquals(9, startIndex(list)); // no request for a second page
	}

	/** The list's next offset, once a page request that scrolling may have started is answered. */
	private static int startIndex(MyListView list) throws Exception {
		Stand.until(() -> true);
		Stand.tasksDone();
		Stand.until(() -> true);
		// The field is private to CarSaleItem, and the list's context is that activity, so
		// reflection reads the offset from it.
		Field start = CarSaleItem.class.getDeclaredField("startIndex");
		start.setAccessible(true);
		return start.getInt(list.getContext());
	}

	private static MyListView open(int tile, String category) throws Exception {
		Stand.app();
		CarSale sale = Robolectric.buildActivity(CarSale.class).setup().get();
		sale.findViewById(tile).performClick();
		Intent next = shadowOf(sale).getNextStartedActivity();
		assertEquals(CarSaleItem.class.getName(), next.getComponent().getClassName());
		assertEquals(category, next.getStringExtra("category"));
		return (MyListView) Robolectric.buildActivity(CarSaleItem.class, next).setup().get().findViewById(R.id.list_view);
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(MyListView list) throws Exception {
		// One large scrollListBy call may not reach the top, so it repeats until the first visible
		// position is 0.
		do { // back to the top
			list.scrollListBy(-100000);
			Stand.until(() -> true);
		} while (list.getFirstVisiblePosition() > 0);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at 10, a small move to 20, then a long drag to 1500 and a release there, far past
		// the header, so the gesture counts as a refresh pull.
		float[] ys = { 10, 20, 1500, 1500 };
		for (int i = 0; i < actions.length; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
	}
}
