/*
 * Checks that the settings menu has five entries and that each opens its screen with the right
 * name extra. The last two entries both open AboutUs and are told apart only by that extra. The
 * return button finishes the menu.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void eachEntryOpensItsScreenAndTheLastOneTheSinaPage() throws Exception {
		Stand.app();
		SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.list_view);
		assertEquals(5, list.getAdapter().getCount());
		Class<?>[] screens = { SystemSetting.class, App.class, JoiningUs.class, AboutUs.class, AboutUs.class };
		for (int i = 0; i < screens.length; i++) {
			// Clicks by adapter position and then pops the started intent. The next iteration sees
			// only the intent its own click started.
			list.performItemClick(null, i, i);
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only entry 4 passes "sina", and every other entry passes "about".
			assertEquals(i == 4 ? "sina" : "about", next.getStringExtra("name"));
		}
		menu.findViewById(R.id.return_normal).performClick();
		assertTrue(menu.isFinishing());
	}
}
