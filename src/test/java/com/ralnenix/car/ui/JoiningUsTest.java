/*
 * Fills the join form again and again with sets of fields that each break one rule, then a valid
 * set. After each send it checks the toast given and that the screen stays open. The screen may
 * close only after the valid send succeeds.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.Spinner;

import com.ralnenix.car.R;
import com.ralnenix.car.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoiningUsTest {

	@Test
	public void refusesEmptyAndPunctuatedFieldsThenSendsTheJoinAndCloses() throws Exception {
		Stand.app();
		final JoiningUs join = Robolectric.buildActivity(JoiningUs.class).setup().get();
		Spinner spinner = (Spinner) join.findViewById(R.id.spinner1);
		// The category spinner has 12 entries. Selecting index 1 must set the screen's category
		// code to MRD, and that change is awaited before any send.
		assertEquals(12, spinner.getCount());
		spinner.setSelection(1);
		Stand.until(() -> "MRD".equals(join.cat));
		// each row: name, legal name, phone, intro; the toast it gives
		String[][] forms = { { "", "王五", "0851-1234567", "洗车美容" }, { "车美.店", "王五", "0851-1234567", "洗车美容" },
				{ "车美店", "王五！", "0851-1234567", "洗车美容" }, { "车美店", "王五", "0851-1234567", "洗车，美容" },
				{ "车美店", "王五", "0851-1234567", "洗车美容" } };
		String[] toasts = { join.getString(R.string.not_filled), "请输入合法的企业名称", "请输入合法的法人姓名", "请输入合法的企业简介",
				join.getString(R.string.send_success) };
		int[] fields = { R.id.name, R.id.legal_name, R.id.phone, R.id.intro };
		for (int f = 0; f < forms.length; f++) {
			for (int i = 0; i < fields.length; i++) {
				((EditText) join.findViewById(fields[i])).setText(forms[f][i]);
			}
			join.findViewById(R.id.send).performClick();
			assertFalse(join.isFinishing());
			// Each invalid form toasts at once. For the last, valid form the send has not answered
			// yet, so the latest toast is still the previous one (toasts[3]). Its success toast is
			// checked only after the screen finishes.
			assertEquals(f + 1 < forms.length ? toasts[f] : toasts[f - 1], ShadowToast.getTextOfLatestToast());
		}
		Stand.until(() -> join.isFinishing());
		assertEquals(toasts[4], ShadowToast.getTextOfLatestToast());
		// Five toasts: four refusals plus one success.
		assertEquals(5, ShadowToast.shownToastCount());
	}
}
