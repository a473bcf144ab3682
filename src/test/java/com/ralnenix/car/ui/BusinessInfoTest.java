/*
 * Opens BusinessInfo with one business row in the "map" extra, built by the open helper, and
 * checks the details, map overlays, rating, route, call, content web view and preferentials link.
 * The second test adds saved auto-login preferences and then favourites and unfavourites the
 * business across two screens. The toast helper waits for a given text and then clears the toasts,
 * so each later wait only sees newer toasts.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.lib.DES;
import com.ralnenix.lib.OverItemOne;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessInfoTest {

	/** Business 1 as CarServiceItem puts its row into the "map" extra. */
	private static BusinessInfo open() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", "1");
		map.put("name", "大众汽车贵阳花果园4S店");
		map.put("telephone", "0851-85007919");
		map.put("address", "贵阳市南明区延安东路13号");
		map.put("latitude", "26.577347");
		map.put("longitude", "106.715717");
		map.put("isAuthenticate", "true");
		map.put("content", "/content/business/1.html");
		// Every value, the coordinates and the authentication flag included, goes in as a string
		// inside a HashMap, which travels as a Serializable extra.
		return Robolectric.buildActivity(BusinessInfo.class, new Intent().putExtra("map", map)).setup().get();
	}

	private static void toast(final String text) throws Exception {
		Stand.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void showsTheBusinessRatesItAndDrawsTheRoute() throws Exception {
		Stand.app();
		// The position is set before open, so the location overlay's fix lands at 26.58, 106.713
		// and the route later starts from there.
		Stand.position(26.58, 106.713);
		final BusinessInfo b = open();
		assertEquals("大众汽车贵阳花果园4S店", ((TextView) b.findViewById(R.id.title)).getText().toString());
		assertEquals("电话:0851-85007919", b.tel.getText().toString());
		assertEquals("地址:贵阳市南明区延安东路13号", b.adress.getText().toString());
		assertEquals(R.drawable.ic_common_renzheng, shadowOf(b.renzheng.getDrawable()).getCreatedFromResId());
		final List<Overlay> overlays = b.mMapView.getOverlays();
		OverItemOne marker = (OverItemOne) overlays.get(0);
		// 26.577347 degrees is 26577347 in microdegrees; a delta of 1 allows for rounding in the
		// double conversion.
		assertEquals(26577347, marker.getAllItem().get(0).getPoint().getLatitudeE6(), 1);
		assertTrue(overlays.get(1) instanceof MyLocationOverlay);
		Stand.until(() -> b.locData.latitude == 26.58);
		// With no user logged in, the test expects the login prompt toast once the fix has
		// arrived.
		toast(b.getString(R.string.pls_login_favorite));

		b.good.performClick();
		toast(b.getString(R.string.appraise_success));
		// A second rating of the same business, even the opposite rating, is answered with the
		// already-rated toast.
		b.bad.performClick();
		toast(b.getString(R.string.appraise_exists));

		b.bottombarL3.performClick();
		Stand.until(() -> overlays.get(overlays.size() - 1) instanceof RouteOverlay);
		// The route's latitude span is 26.58 − 26.577347 = 0.002653 degrees, which is 2653 in
		// microdegrees, within 1.
		assertEquals(2653, ((RouteOverlay) overlays.get(overlays.size() - 1)).getLatSpanE6(), 1);
		b.bottombarL2.performClick();
		Intent call = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0851-85007919", call.getDataString());

		b.businessShowTv.performClick();
		assertEquals(View.VISIBLE, b.webview.getVisibility());
		assertEquals("http://127.0.0.1:18080/content/business/1.html", shadowOf(b.webview).getLastLoadedUrl());
		b.bottombarL1.performClick();
		Intent sale = shadowOf(b).getNextStartedActivity();
		assertEquals(CarSaleItem.class.getName(), sale.getComponent().getClassName());
		assertEquals("/v1/business/:1/preferentials", sale.getStringExtra("relativePath"));
	}

	@Test
	public void autoLoginThenFavouriteAndUnfavourite() throws Exception {
		Stand.app();
		// The password is stored DES-encrypted under "pwd" with "auto_login" set, and commit()
		// writes it before open, so the screen is expected to log in as lisi with no input.
		PreferenceManager.getDefaultSharedPreferences(Stand.app()).edit().putBoolean("auto_login", true).putString("name", "lisi")
				.putString("pwd", new DES().encrypt("654321")).commit();
		final BusinessInfo b = open();
		toast(b.getString(R.string.login_success));
		// back on the info tab, the auto-logged-in user can still press the favourite bar
		b.baseInfoTv.performClick();
		assertTrue(b.bottombarL1.isClickable());
		b.bottombarL1.performClick();
		toast(b.getString(R.string.favorites_success));
		assertEquals(b.getString(R.string.un_favorite_stores), b.bottombar_l1_tv.getText().toString());

		// a new screen of the same business finds it among the session's favourites and removes it
		final BusinessInfo again = open();
		// The second screen has its own views, so the test waits until the session's favourites
		// have loaded and the label has switched to unfavourite.
		Stand.until(() -> again.getString(R.string.un_favorite_stores).equals(again.bottombar_l1_tv.getText().toString()));
		again.bottombarL1.performClick();
		toast(b.getString(R.string.un_favorite_stores));
		assertEquals(b.getString(R.string.favorite_stores), again.bottombar_l1_tv.getText().toString());
	}
}
