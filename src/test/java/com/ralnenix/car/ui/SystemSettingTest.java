/*
 * Exercises the system settings screen. It covers the version label, cache size and cleaning,
 * sharing, and the update dialog through to the install intent. A second test checks the no-update
 * toast.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.lib.Update;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingTest {

	@Test
	public void versionCacheShareAndUpdateToTheNewerVersion() throws Exception {
		Stand.app();
		// The cache is seeded with 1 MiB under car/images/sub and 10 bytes in the image loader's
		// disc cache. The size label then reads about 1 MB, and the regex leaves the second
		// decimal free.
		File img = new File(Environment.getExternalStorageDirectory(), "car/images/sub/a.png");
		img.getParentFile().mkdirs();
		Files.write(img.toPath(), new byte[1024 * 1024]);
		File disc = ImageLoader.getInstance().getDiscCache().get("http://127.0.0.1:18080/images/x.png");
		disc.getParentFile().mkdirs();
		Files.write(disc.toPath(), new byte[10]);

		final SystemSetting s = Robolectric.buildActivity(SystemSetting.class).setup().get();
		assertEquals("当前版本：1.0", ((TextView) s.findViewById(R.id.cv)).getText().toString());
		TextView cache = (TextView) s.findViewById(R.id.cache_text);
		assertTrue(cache.getText().toString().matches("缓存大小：1\\.0\\dMB"));
		s.findViewById(R.id.clean_cache).performClick();
		// Cleaning removes the whole car/images directory, not only the files in it.
		assertFalse(img.getParentFile().getParentFile().exists());
		assertFalse(disc.exists());
		assertEquals("缓存大小：0.00MB", cache.getText().toString());

		s.findViewById(R.id.share_app).performClick();
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(s.getString(R.string.share_content_text), send.getStringExtra(Intent.EXTRA_TEXT));

		// later closes the dialog; update downloads the apk it names and starts the install
		s.findViewById(R.id.check_update).performClick();
		Stand.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must be the app's Update dialog, showing the new-version message.
		assertTrue(later instanceof Update && later.isShowing());
		assertEquals(s.getString(R.string.new_version), shadowOf(later).getMessage().toString());
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Stand.until(() -> !later.isShowing());
		s.findViewById(R.id.check_update).performClick();
		// A second check must show a new dialog. Identity against the first one tells them apart.
		Stand.until(() -> ShadowAlertDialog.getLatestAlertDialog() != later);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// Stores the started intent so it can be read after the wait. `getNextStartedActivity`
		// consumes the intent.
		Stand.until(() -> (install[0] = shadowOf(s).getNextStartedActivity()) != null);
		File apk = new File(Environment.getExternalStorageDirectory(), "car.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		// An APK is a zip archive, and zip files start with the byte 'P'.
		assertEquals('P', Files.readAllBytes(apk.toPath())[0]);
	}

	@Test
	public void sameVersionGivesTheLatestToastAndNoDialog() throws Exception {
		// Raising the installed version name to 1.1 makes the update check find nothing newer. The
		// test then expects a toast and no dialog.
		shadowOf(Stand.app().getPackageManager()).getInternalMutablePackageInfo("com.ralnenix.car").versionName = "1.1";
		SystemSetting s = Robolectric.buildActivity(SystemSetting.class).setup().get();
		s.findViewById(R.id.check_update).performClick();
		Stand.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
