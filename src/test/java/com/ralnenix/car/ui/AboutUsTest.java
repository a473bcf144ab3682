/*
 * Opens AboutUs once with the "name" extra "sina" and once with "about", and checks by visible
 * text which layout each one shows and that the return button finishes the activity. The find
 * helper searches the whole window for a text and returns one matching view or null, so the test
 * can assert both presence and absence.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

	@Test
	public void sinaAndAboutShowTheirLayoutsAndReturnCloses() throws Exception {
		Stand.app();
		for (String name : new String[] { "sina", "about" }) {
			Intent intent = new Intent(Stand.app(), AboutUs.class).putExtra("name", name);
			AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
			View root = about.getWindow().getDecorView();
			// The two strings swap between this check and the next, so each run proves its own
			// text is shown and the other name's text is not.
			assertNotNull(find(root, about.getString(name.equals("sina") ? R.string.to_us : R.string.about_inc)));
			assertNull(find(root, about.getString(name.equals("sina") ? R.string.about_inc : R.string.to_us)));
			about.findViewById(R.id.return_normal).performClick();
			assertTrue(about.isFinishing());
		}
	}

	private static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}
}
