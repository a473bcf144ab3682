/*
 * Drives the members screen end to end against the test server. Two request interceptors on the
 * app's shared HTTP client record every decoded request URI in `gets` and, while `hold` is set,
 * park a request until `go` opens. The first test only checks that cancelling the login dialog
 * finishes the screen. The second logs in and steps through the tabs, the favourites paging and a
 * 4S-then-repair race. At the end it deletes the ten favourites it added, so the server's
 * favourites for that user are left empty again.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.ui.widget.MyListView;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarVipTest {

	/**
	 * Waits until the newest dialog is showing, then checks that it holds the login button. This
	 * keeps a test from acting on some other dialog.
	 */
	private static Dialog loginDialog() throws Exception {
		Stand.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.findViewById(R.id.login) != null);
		return d;
	}

	@Test
	public void withoutSessionTheLoginDialogShowsAndClosingItLeaves() throws Exception {
		Stand.app();
		final CarVip vip = Robolectric.buildActivity(CarVip.class).setup().get();
		loginDialog().cancel();
		Stand.until(() -> vip.isFinishing());
	}

	@Test
	public void afterLoginListsTheCarBrandsBusinessesPerTabAndTheFavourites() throws Exception {
		final List<String> gets = Collections.synchronizedList(new ArrayList<String>());
		// Added before the holding interceptor below, so each URI is recorded before a held
		// request blocks. The race later waits on `gets` while the 4S request is still parked.
		Stand.app().getDefaultHttpClient().addRequestInterceptor((r, c) -> gets.add(URLDecoder.decode(r.getRequestLine().getUri(), "UTF-8")));
		// While set, each new request blocks on `go`. Requests made after it is cleared pass
		// through, and so do requests already past the check.
		final AtomicBoolean hold = new AtomicBoolean();
		final CountDownLatch go = new CountDownLatch(1);
		Stand.app().getDefaultHttpClient().addRequestInterceptor((r, c) -> {
			try {
				if (hold.get()) go.await(); // a request in flight until go
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
		// The position sets the centre of the 10 km radius that the business query checks with
		// d=10.
		Stand.position(26.58, 106.713);
		CarVip vip = Robolectric.buildActivity(CarVip.class).setup().get();
		final MyListView list = (MyListView) vip.findViewById(R.id.list_view);
		Dialog login = loginDialog();
		((EditText) login.findViewById(R.id.name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.pwd)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// zhangsan drives brand 1: its 4S shops within 10 km are 1, 2 and 7
		Stand.until(() -> list.getAdapter().getCount() == 4);
		assertFalse(login.isShowing());
		assertFalse(vip.isFinishing());
		assertEquals(vip.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		String first = gets.get(gets.size() - 1);
		assertTrue(first, first.contains("/v1/businesses?") && first.contains("c=XSD") && first.contains("b=1") && first.contains("d=10"));
		String[] ids = { "1", "2", "7" };
		// Shop 7 has no content page, so its row carries an empty string rather than a path.
		String[] contents = { "/content/business/1.html", "/content/business/2.html", "" }; // for the show tab
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, i + 1, i + 1);
			HashMap<?, ?> row = (HashMap<?, ?>) shadowOf(vip).getNextStartedActivity().getSerializableExtra("map");
			assertEquals(ids[i], row.get("id"));
			assertEquals(contents[i], row.get("content"));
		}
		vip.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

		vip.findViewById(R.id.vip_beauty).performClick();
		// The beauty tab reloads the same list with category MRD. Eight is the row count the test
		// expects for that tab.
		Stand.until(() -> list.getAdapter().getCount() == 8);
		assertTrue(gets.get(gets.size() - 1).contains("c=MRD"));
		vip.findViewById(R.id.vip_favorite).performClick();
		// zhangsan has no favourites
		Stand.until(() -> list.getAdapter().getCount() == 1);
		assertTrue(gets.get(gets.size() - 1).startsWith("/car-server-api/v1/favorites?"));
		// 4S, then repair while the 4S page is still in flight: the repair rows show
		hold.set(true);
		vip.findViewById(R.id.vip_4s).performClick();
		// Waits until the held 4S request has at least been recorded, so hold can be cleared
		// without letting it slip through unheld.
		Stand.until(() -> gets.get(gets.size() - 1).contains("c=XSD"));
		hold.set(false);
		vip.findViewById(R.id.vip_repair).performClick();
		go.countDown();
		Stand.until(() -> list.getAdapter().getCount() == 8);
		assertTrue(gets.get(gets.size() - 1).contains("c=XLC") && gets.get(gets.size() - 1).contains("b=1"));

		// ten favourites: nine, the tenth by scrolling, and the next fix (60 s on) reloads the favourites
		for (int id = 1; id <= 10; id++) {
			// Adds favourites 1 to 10 straight on the server through the shared client. Consuming
			// the entity releases the connection for the next request.
			EntityUtils.consume(Stand.app().getDefaultHttpClient().execute(new HttpPost(vip.getString(R.string.host) + "/v1/favorites?bid=" + id)).getEntity());
		}
		vip.findViewById(R.id.vip_favorite).performClick();
		// The first page holds nine favourites.
		Stand.until(() -> list.getAdapter().getCount() == 1 + 9);
		list.setSelection(list.getCount() - 1);
		// Jumping to the last row loads the tenth favourite.
		Stand.until(() -> list.getAdapter().getCount() == 1 + 10);
		// Advancing the main looper clock by 60 s triggers the next location fix, which reloads
		// the favourites from start=0. That drops the list back to the first page of nine.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Stand.until(() -> list.getAdapter().getCount() == 1 + 9);
		String fix = gets.get(gets.size() - 1);
		assertTrue(fix, fix.startsWith("/car-server-api/v1/favorites?") && fix.contains("start=0"));
		for (int id = 1; id <= 10; id++) {
			EntityUtils.consume(Stand.app().getDefaultHttpClient().execute(new HttpDelete(vip.getString(R.string.host) + "/v1/favorite/" + id)).getEntity());
		}
	}
}
