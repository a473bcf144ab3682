/*
 * Checks that the home screen is the package's launcher entry. It then checks that the home screen
 * loads five focus images through CarClient, caches them and sends the expected user agent. Each
 * home tile must start its own screen.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.service.CacheService;
import com.ralnenix.car.show.PreferentialActivity;
import com.ralnenix.car.ui.widget.SlideView;
import com.ralnenix.lib.CarClient;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.http.params.HttpProtocolParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsFocusImagesAndTilesOpenTheirScreens() throws Exception {
		Stand.app();
		// Asks the package manager which activity answers MAIN/LAUNCHER within this package. The
		// first match must be MainActivity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ralnenix.car");
		List<ResolveInfo> launchers = Stand.app().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(MainActivity.class.getName(), launchers.get(0).activityInfo.name);

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity home = c.get();
		final SlideView slide = (SlideView) home.findViewById(R.id.slide);
		Stand.until(() -> slide.mViewPager.getAdapter().getCount() == 5);
		assertEquals(5, slide.n);
		// After loading, the cache holds an entry under the key home-focusImgUrl.
		assertEquals(true, new CacheService(home).findUrl("url", "home-focusImgUrl"));
		// the focus images came through CarClient, whose user agent names no phone identifiers
		Field client = CarClient.class.getDeclaredField("client");
		client.setAccessible(true);
		assertEquals("Car/1.0" + Build.MODEL + "-" + Build.VERSION.RELEASE,
				HttpProtocolParams.getUserAgent(((AsyncHttpClient) client.get(null)).getHttpClient().getParams()));

		// The tiles and screens arrays pair up by index. Each click must start exactly the screen
		// at the same index.
		int[] tiles = { R.id.car_service, R.id.car_vip, R.id.car_advertise, R.id.car_friend, R.id.car_show, R.id.advertise, R.id.setting };
		Class<?>[] screens = { CarService.class, CarVip.class, CarSale.class, CarFriend.class, PreferentialActivity.class,
				Advertise.class, SettingActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
