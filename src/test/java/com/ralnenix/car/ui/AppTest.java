/*
 * Opens the App list, waits for four rows and the first row's icon, and checks the download
 * buttons. The first row's button starts an ACTION_VIEW intent for its http URL, while rows 2 and
 * 3 show the parse-failure toast and start nothing.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void listsTheAppsAndDownloadOpensOnlyHttpUrls() throws Exception {
		Stand.app();
		App app = Robolectric.buildActivity(App.class).setup().get();
		final ListView list = (ListView) app.findViewById(R.id.list_view);
		Stand.until(() -> list.getChildCount() == 4);
		final View first = list.getChildAt(0);
		assertEquals("违章查询", ((TextView) first.findViewById(R.id.tv)).getText().toString());
		Stand.until(() -> ((ImageView) first.findViewById(R.id.iv)).getDrawable() != null);

		first.findViewById(R.id.button).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/apk/weizhang.apk", view.getDataString());
		// market:// and a relative path are not http: a toast, and nothing is opened
		for (int i = 2; i < 4; i++) {
			// Reset before each click, so the toast that is read belongs to this row and not to
			// the one before.
			ShadowToast.reset();
			list.getChildAt(i).findViewById(R.id.button).performClick();
			assertEquals("无法解析下载地址", ShadowToast.getTextOfLatestToast());
			// getNextStartedActivity consumes the intent, and the first row's intent was already
			// taken above, so null here means this click started nothing.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}
}
