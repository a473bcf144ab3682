/*
 * Runs the login and register dialogs that CarVip opens when there is no session. The helpers find
 * the newest dialog holding a view, wait for a given toast and then clear toasts, type into a
 * field, check a dialog's laid-out width, and count CarVip's data rows without headers. The login
 * test ends by checking auto-login from the stored password. The register test covers the brand
 * picker, field checks and a repeated name while offline.
 */
package com.ralnenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.car.CarApp;
import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.ui.CarVip;
import com.ralnenix.car.ui.widget.MySideBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** The latest shown dialog that holds the view id. */
	private static Dialog dialog(int id) {
		// Searches from the newest shown dialog back, so after reopening a dialog the latest copy
		// is returned.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static void toast(final String text) throws Exception {
		Stand.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// The reset stops a later wait from matching this same toast again.
		ShadowToast.reset();
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/** The laid-out width of the dialog's layout, the parent of the view id, against 280dp. */
	private static void wide(Dialog d, int id) throws Exception {
		final View root = (View) d.findViewById(id).getParent();
		Stand.until(() -> root.getWidth() > 0);
		// The width is 280dp in pixels, rounded. For example, at density 1.5 that is 420 px.
		assertEquals(Math.round(280 * root.getResources().getDisplayMetrics().density), root.getWidth());
	}

	private static int vipRows(CarVip vip) {
		// Unwraps the header adapter so only data rows are counted.
		return ((HeaderViewListAdapter) ((ListView) vip.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void loginFromCarVipThenAutoLoginWithTheStoredPassword() throws Exception {
		CarApp app = Stand.app();
		Stand.position(26.58, 106.713);
		final CarVip vip = Robolectric.buildActivity(CarVip.class).setup().get();
		Stand.until(() -> dialog(R.id.login) != null);
		Dialog login = dialog(R.id.login);
		wide(login, R.id.login);
		login.findViewById(R.id.register_help).performClick();
		// The register help shows the terms of service in an alert dialog.
		assertEquals(app.getString(R.string.terms_of_service), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Auto-login is switched off here, yet the later part still expects the stored password to
		// log in on its own.
		login.findViewById(R.id.auto_login_off).performClick();
		login.findViewById(R.id.login).performClick();
		toast("账号或密码不能为空");
		type(login, R.id.name, "lisi");
		type(login, R.id.pwd, "wrong");
		login.findViewById(R.id.login).performClick();
		toast(app.getString(R.string.login_error));
		assertTrue(login.isShowing());
		type(login, R.id.pwd, "654321");
		login.findViewById(R.id.login).performClick();
		toast(app.getString(R.string.login_success));
		assertFalse(login.isShowing());
		Stand.until(() -> vipRows(vip) == 2);
		String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("pwd", "");
		// The stored password must not contain the typed password in plain form.
		assertFalse(stored.contains("654321"));

		// Clearing cookies drops the server session. Resetting the dialog shadows makes any new
		// login dialog the only one `dialog()` can find.
		app.getDefaultHttpClient().getCookieStore().clear();
		ShadowDialog.reset();
		final CarVip again = Robolectric.buildActivity(CarVip.class).setup().get();
		toast(app.getString(R.string.login_success));
		Stand.until(() -> vipRows(again) == 2);
		assertEquals(null, dialog(R.id.login));
	}

	@Test
	public void registerWithTheBrandPicker() throws Exception {
		CarApp app = Stand.app();
		Robolectric.buildActivity(CarVip.class).setup();
		Stand.until(() -> dialog(R.id.register) != null);
		dialog(R.id.register).findViewById(R.id.register).performClick();
		Dialog reg = dialog(R.id.finish);
		wide(reg, R.id.finish);
		reg.findViewById(R.id.brand).performClick();
		final ListView brands = (ListView) dialog(R.id.lvShow).findViewById(R.id.lvShow);
		// Once background work is done the brands are loaded, but the list still shows zero rows
		// until the UI thread posts them.
		Stand.tasksDone(); // the brands are loaded, but reach the list on the UI thread only
		assertEquals(0, brands.getAdapter().getCount());
		Stand.until(() -> brands.getAdapter().getCount() == 15);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			order.append(((UserInfo) brands.getAdapter().getItem(i)).getName()).append(' ');
		}
		assertEquals("奥迪 本田 宝马 奔驰 比亚迪 别克 大众 丰田 福特 吉利 马自达 日产 现代 雪佛兰 长安 ", order.toString());
		final MySideBar bar = (MySideBar) dialog(R.id.myView).findViewById(R.id.myView);
		// Each touch lands at the centre of a letter slot, at (index + 0.5)/27 of the bar height.
		// The first touch is a down and the rest are moves. Touching E, which has no brand, leaves
		// the selection at row 12.
		int[] letters = { 23, 4, 0 }; // X, E (no brand: stays), A
		int[] rows = { 12, 12, 0 };
		for (int i = 0; i < 3; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 0, bar.getHeight() * (letters[i] + 0.5f) / 27, 0));
			Stand.until(() -> true);
			assertEquals(rows[i], brands.getSelectedItemPosition());
		}
		brands.performItemClick(null, 1, 1);
		assertEquals("本田", ((TextView) reg.findViewById(R.id.brand)).getText().toString());
		assertFalse(dialog(R.id.lvShow).isShowing());
		// The time-based name keeps the first registration from clashing with users left by
		// earlier runs.
		String name = "u" + System.nanoTime();
		type(reg, R.id.name, name);
		type(reg, R.id.pwd, "pw1");
		type(reg, R.id.pwdcfm, "pw1");
		reg.findViewById(R.id.finish).performClick();
		// The first finish is missing the nickname. The next three fix one field each and break
		// another, until all rules pass.
		toast("*为必填信息");
		type(reg, R.id.nick, "小王");
		type(reg, R.id.name, name + "!");
		reg.findViewById(R.id.finish).performClick();
		toast("请输入合法的用户名");
		type(reg, R.id.name, name);
		type(reg, R.id.pwdcfm, "pw2");
		reg.findViewById(R.id.finish).performClick();
		toast("密码与确认密码不同");
		type(reg, R.id.pwdcfm, "pw1");
		reg.findViewById(R.id.finish).performClick();
		toast(app.getString(R.string.registe_success));
		assertFalse(reg.isShowing());

		// the same name again, with the brand list from the "brand-list" cache while offline
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		dialog(R.id.register).findViewById(R.id.register).performClick();
		reg = dialog(R.id.finish);
		reg.findViewById(R.id.brand).performClick();
		final ListView cached = (ListView) dialog(R.id.lvShow).findViewById(R.id.lvShow);
		Stand.until(() -> cached.getAdapter().getCount() == 15);
		cached.performItemClick(null, 0, 0);
		assertEquals("奥迪", ((TextView) reg.findViewById(R.id.brand)).getText().toString());
		for (int id : new int[] { R.id.name, R.id.pwd, R.id.pwdcfm, R.id.nick }) {
			type(reg, id, id == R.id.name ? name : "x1");
		}
		reg.findViewById(R.id.finish).performClick();
		toast(app.getString(R.string.user_exist));
		assertTrue(reg.isShowing());
	}
}
