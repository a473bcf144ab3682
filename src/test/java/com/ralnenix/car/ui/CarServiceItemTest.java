package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.ui.widget.MyListView;
import com.ralnenix.lib.OverItemT;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarServiceItemTest {
	private final List<String> gets = Collections.synchronizedList(new ArrayList<String>());
	private CarServiceItem item;
	private MyListView list;

	/** Opens the 4S list as CarService does, at the reference position; the first fix loads page one. */
	private void open() throws Exception {
		Stand.app().getDefaultHttpClient().addRequestInterceptor((r, c) -> gets.add(URLDecoder.decode(r.getRequestLine().getUri(), "UTF-8")));
		Stand.position(26.58, 106.713);
		Intent in = new Intent().putExtra("title", "4S店").putExtra("category", "XSD");
		item = Robolectric.buildActivity(CarServiceItem.class, in).setup().get();
		list = (MyListView) item.findViewById(R.id.list_view);
		rows(9);
	}

	private void rows(final int n) throws Exception {
		Stand.until(() -> list.getAdapter().getCount() == n + 1);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private int badge(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	/** Pulls the list down from its top by touch and lets go, as a finger does. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 900; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 920, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	@Test
	public void firstFixListsTheCategoryPagesToTotalRefreshesAndOpensTheShownRow() throws Exception {
		open();
		assertEquals("4S店", text(item.getWindow().getDecorView(), R.id.title_tv));
		assertTrue(gets.get(0), gets.get(0).contains("/v1/businesses?") && gets.get(0).contains("p=26.58,106.713") && gets.get(0).contains("c=XSD"));
		// row 1 is business 1, 0.4 km from the set position; 1 is authenticated, 3 not; 4 has 24h service
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("大众汽车贵阳花果园4S店", text(first, R.id.title));
		assertEquals("0.4 Km", text(first, R.id.d));
		assertEquals(R.drawable.ic_common_auth, badge(first, R.id.renzheng));
		assertEquals(R.drawable.ic_common_24_no, badge(first, R.id.hours));
		assertEquals(R.drawable.ic_common_auth_no, badge(list.getAdapter().getView(3, null, list), R.id.renzheng));
		assertEquals(R.drawable.ic_common_24, badge(list.getAdapter().getView(4, null, list), R.id.hours));

		// scrolling to the last row loads the next page: 9 + 9 + 2 = total 20, then no more requests;
		// reaching the end twice before the page request begins asks for that page once
		CountDownLatch go = Stand.holdTasks();
		list.setSelection(list.getCount() - 1);
		Stand.until(() -> list.getLastVisiblePosition() == 9);
		list.setSelection(0);
		Stand.until(() -> list.getLastVisiblePosition() < 9);
		list.setSelection(list.getCount() - 1);
		Stand.until(() -> list.getLastVisiblePosition() == 9);
		go.countDown();
		rows(18);
		list.setSelection(list.getCount() - 1);
		rows(20);
		list.setSelection(list.getCount() - 1);
		Stand.until(() -> list.getLastVisiblePosition() == 20);
		assertEquals(3, gets.size());

		// back at the top, pulling down reloads the first page in place of the 20 rows
		list.setSelection(0);
		Stand.until(() -> list.getFirstVisiblePosition() <= 1);
		pull(list);
		TextView tip = (TextView) list.findViewById(R.id.head_tipsTextView);
		assertEquals(item.getString(R.string.loading), tip.getText().toString());
		rows(9);
		assertTrue(gets.get(3).contains("start=0"));
		assertEquals(item.getString(R.string.drop_down), tip.getText().toString());

		// a row opens BusinessInfo with the business it shows
		int pos = list.getFirstVisiblePosition() + 1;
		View shown = list.getChildAt(1);
		list.performItemClick(shown, pos, pos);
		Intent next = shadowOf(item).getNextStartedActivity();
		assertEquals(BusinessInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(text(shown, R.id.title), ((HashMap<?, ?>) next.getSerializableExtra("map")).get("name"));
	}

	@Test
	public void mapModeMarksEachRowAndOrderDistanceAndSearchChangeTheList() throws Exception {
		open();
		MapView map = (MapView) item.findViewById(R.id.bmapsView);
		item.findViewById(R.id.service_item_map).performClick();
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(map.getOverlays().get(0) instanceof MyLocationOverlay);
		OverItemT markers = (OverItemT) map.getOverlays().get(1);
		assertEquals(9, markers.size());
		for (int i = 0; i < 9; i++) {
			assertEquals(text(list.getAdapter().getView(i + 1, null, list), R.id.title), markers.getAllItem().get(i).getTitle());
		}
		item.findViewById(R.id.service_item_map).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		// order popup: row 1 is 人气 and lists by popularity (business 8 first)
		item.findViewById(R.id.service_item_order).performClick();
		PopupWindow popup = shadowOf(Stand.app()).getLatestPopupWindow();
		ListView orders = (ListView) popup.getContentView();
		assertEquals("人气", ((TextView) orders.getAdapter().getView(1, null, orders)).getText().toString());
		orders.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		Stand.until(() -> "比亚迪汽车贵阳龙洞堡4S店".equals(text(list.getAdapter().getView(1, null, list), R.id.title)));
		assertTrue(gets.get(1).contains("o=popularity") && gets.get(1).contains("start=0"));

		// distance seek bar: released at 5 km lists the 8 within 5 km
		item.findViewById(R.id.service_item_distance).performClick();
		assertEquals(View.VISIBLE, item.findViewById(R.id.distance_ly).getVisibility());
		SeekBar sb = (SeekBar) item.findViewById(R.id.seekBar);
		sb.setProgress(5);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		rows(8);
		assertTrue(gets.get(2).contains("d=5"));
		assertEquals("5 KM", text(item.getWindow().getDecorView(), R.id.distance_tv));

		// keyword search: /v1/search with the same filters, 大众 within 5 km = businesses 1, 2, 7
		item.findViewById(R.id.service_item_distance).performClick();
		((EditText) item.findViewById(R.id.search_et)).setText("大众");
		item.findViewById(R.id.search_iv).performClick();
		rows(3);
		assertTrue(gets.get(3).contains("/v1/search?") && gets.get(3).contains("q=大众"));
		// a refresh stays a search; after an empty search it lists the whole category again
		pull(list);
		final TextView tip = (TextView) list.findViewById(R.id.head_tipsTextView);
		Stand.until(() -> item.getString(R.string.drop_down).equals(tip.getText().toString())); // the refresh is answered
		rows(3);
		assertTrue(gets.get(4), gets.get(4).contains("/v1/search?") && gets.get(4).contains("q=大众") && gets.get(4).contains("d=5"));
		((EditText) item.findViewById(R.id.search_et)).setText("");
		item.findViewById(R.id.search_iv).performClick();
		pull(list);
		rows(8);
		assertTrue(gets.get(5), gets.get(5).contains("/v1/businesses?") && !gets.get(5).contains("q="));

		item.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
	}
}
