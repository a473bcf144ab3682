/*
 * Checks that each of CarService's twelve tiles starts CarServiceItem with the matching category
 * code and title string. It also checks that search shows the result panel, pages, refreshes and
 * opens a business, and that the first back press closes the results before the second finishes
 * the screen. An interceptor on the app's HTTP client records each decoded request URI in order,
 * so later checks can read the query of the nth request.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.ui.widget.MyListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarServiceTest {

	@Test
	public void tilesOpenTheCategoryListWithTitleAndCategory() throws Exception {
		Stand.app();
		CarService service = Robolectric.buildActivity(CarService.class).setup().get();
		// tiles, categories and titles are parallel arrays: index i names one tile, its category
		// code and its title resource, so all three must keep the same length and order.
		int[] tiles = { R.id.car_service_fours, R.id.car_service_beauty, R.id.car_service_mend, R.id.car_service_fitting,
				R.id.car_service_quikrepair, R.id.car_service_rent, R.id.car_service_driving, R.id.car_service_insurance,
				R.id.car_service_chauffeur, R.id.car_service_ditect, R.id.car_service_oil, R.id.car_service_park };
		String[] categories = { "XSD", "MRD", "XLC", "PJD", "KXD", "ZCH", "JX", "BXGS", "DJGS", "JCZ", "JYZ", "TCC" };
		int[] titles = { R.string.sv_fours, R.string.sv_beauty, R.string.sv_repair, R.string.sv_fitting, R.string.sv_quikrepair,
				R.string.sv_rent, R.string.sv_driving, R.string.sv_insurance, R.string.sv_chauffeur, R.string.sv_ditect,
				R.string.sv_gasstation, R.string.sv_park };
		for (int i = 0; i < tiles.length; i++) {
			service.findViewById(tiles[i]).performClick();
			// getNextStartedActivity consumes each intent, so every pass reads only the intent
			// from its own click.
			Intent next = shadowOf(service).getNextStartedActivity();
			assertEquals(CarServiceItem.class.getName(), next.getComponent().getClassName());
			assertEquals(categories[i], next.getStringExtra("category"));
			assertEquals(service.getString(titles[i]), next.getStringExtra("title"));
		}
	}

	@Test
	public void searchListsNearBusinessesPagesRefreshesAndBackClosesResultsFirst() throws Exception {
		final List<String> gets = Collections.synchronizedList(new ArrayList<String>());
		// Decoding turns the encoded query back into text such as q=汽车, so contains() can match
		// it; the list is synchronized because it is written from the thread that sends the
		// request.
		Stand.app().getDefaultHttpClient().addRequestInterceptor((r, c) -> gets.add(URLDecoder.decode(r.getRequestLine().getUri(), "UTF-8")));
		Stand.position(26.58, 106.713);
		final CarService service = Robolectric.buildActivity(CarService.class).setup().get();
		final MyListView list = (MyListView) service.findViewById(R.id.list_view);
		Stand.until(() -> true);
		((EditText) service.findViewById(R.id.search_et)).setText("汽车");
		service.findViewById(R.id.search_iv).performClick();
		// A search shows sly and hides nly; the first back press below reverses this.
		assertEquals(View.VISIBLE, service.findViewById(R.id.sly).getVisibility());
		assertEquals(View.GONE, service.findViewById(R.id.nly).getVisibility());
		// 11 businesses named 汽车 within 1 km of the position: pages of 9 and 2
		Stand.until(() -> list.getAdapter().getCount() == 10);
		assertTrue(gets.get(0), gets.get(0).contains("/v1/search?") && gets.get(0).contains("p=26.58,106.713")
				&& gets.get(0).contains("d=1") && gets.get(0).contains("q=汽车"));
		list.setSelection(list.getCount() - 1);
		// 12 rows are 9 + 2 results plus the extra row, which covers all 11 matches.
		Stand.until(() -> list.getAdapter().getCount() == 12);
		list.setSelection(list.getCount() - 1);
		Stand.until(() -> list.getLastVisiblePosition() == 11);
		// Selecting the end again after both pages sends no third request, so only two requests
		// are recorded.
		assertEquals(2, gets.size());

		// pull to refresh runs the search again from the first record
		list.setSelection(0);
		Stand.until(() -> list.getFirstVisiblePosition() <= 1);
		CarServiceItemTest.pull(list);
		Stand.until(() -> list.getAdapter().getCount() == 10);
		// The third recorded request is the refresh: the same query, starting again from 0.
		assertTrue(gets.get(2).contains("start=0") && gets.get(2).contains("q=汽车"));

		View shown = list.getAdapter().getView(2, null, list);
		list.performItemClick(shown, 2, 2);
		HashMap<?, ?> row = (HashMap<?, ?>) shadowOf(service).getNextStartedActivity().getSerializableExtra("map");
		assertEquals(((TextView) shown.findViewById(R.id.title)).getText(), row.get("name"));
		// The content path is built from the row's id, so the business screen can load its show
		// tab.
		assertEquals("/content/business/" + row.get("id") + ".html", row.get("content")); // for the show tab

		service.onBackPressed();
		assertEquals(View.GONE, service.findViewById(R.id.sly).getVisibility());
		assertEquals(View.VISIBLE, service.findViewById(R.id.nly).getVisibility());
		// The first back press only closes the results panel and leaves the activity running.
		assertFalse(service.isFinishing());
		service.onBackPressed();
		assertTrue(service.isFinishing());
	}
}
