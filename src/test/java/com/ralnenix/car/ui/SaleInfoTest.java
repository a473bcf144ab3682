/*
 * Opens SaleInfo with a hand-built preferential row, as the sale list would pass it. The first
 * test checks the title, image and web content, and that the business link starts BusinessInfo
 * with that business's row. The second test checks that content comes from the URL cache once
 * cached. It also checks that an unknown business id toasts an error and starts nothing.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SaleInfoTest {

	@Test
	public void showsTitleImageAndContentAndTheBusinessLinkOpensBusinessInfo() throws Exception {
		final SaleInfo info = open(1, "1");
		assertEquals("优惠1", ((TextView) info.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.bottombar).getVisibility());
		final ImageView img = (ImageView) info.findViewById(R.id.sale_info_img);
		// The image and the web page load on their own. Both must arrive before the page text is
		// read.
		Stand.until(() -> img.getDrawable() != null && page(info) != null);
		assertEquals(true, page(info).contains("<h1>大众汽车贵阳花果园4S店·春季保养优惠</h1>"));

		info.findViewById(R.id.businessInfo).performClick();
		// The business row is fetched before BusinessInfo starts, so the test waits for a started
		// activity rather than reading one at once.
		Stand.until(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent business = shadowOf(info).getNextStartedActivity();
		assertEquals(BusinessInfo.class.getName(), business.getComponent().getClassName());
		HashMap<?, ?> map = (HashMap<?, ?>) business.getSerializableExtra("map");
		assertEquals("1", map.get("id"));
		assertEquals("大众汽车贵阳花果园4S店", map.get("name"));
		assertEquals("/content/business/1.html", map.get("content")); // for the show tab
	}

	@Test
	public void contentComesFromTheCacheTheSecondTimeAndAnUnknownBusinessFails() throws Exception {
		final SaleInfo first = open(2, "2");
		Stand.until(() -> page(first) != null);
		CacheService cache = new CacheService(first);
		// The cache keys the page by its content path, so editing that record changes what the
		// next SaleInfo shows.
		Url cached = cache.findUrlBy("url", "/content/preferential/2.html");
		assertEquals(page(first), cached.getData());
		cached.setData("<p>cached</p>");
		cache.updateUrl(cached);

		final SaleInfo second = open(2, "999"); // a business the server doesn't know
		// Read straight after setup with no wait: the cached copy must be loaded synchronously,
		// before any network reply.
		assertEquals("<p>cached</p>", page(second));
		second.findViewById(R.id.businessInfo).performClick();
		Stand.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(second.getString(R.string.business_info_error), ShadowToast.getTextOfLatestToast());
		// A failed business lookup starts no activity.
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	/** SaleInfo opened as CarSaleItem opens it, with the row of preferential id. */
	private static SaleInfo open(int id, String businessId) throws Exception {
		Stand.app();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("title", "优惠" + id);
		row.put("summary", "");
		row.put("content", "/content/preferential/" + id + ".html");
		row.put("businessId", businessId);
		row.put("listImgUrl", "/images/preferential/" + id + ".png");
		row.put("thumbnailsUrl", "/images/preferential/" + id + "_s.png");
		Intent intent = new Intent(Stand.app(), SaleInfo.class).putExtra("map", row);
		return Robolectric.buildActivity(SaleInfo.class, intent).setup().get();
	}

	/**
	 * Returns the HTML of the last loadDataWithBaseURL call on the screen's web view, or null
	 * until one is made.
	 */
	private static String page(SaleInfo info) {
		ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) info.findViewById(R.id.base_web_view)).getLastLoadDataWithBaseURL();
		return load == null ? null : load.data;
	}
}
