/*
 * Covers the Lib helpers: directory size, file MD5, bitmap loading, empty text, the version name,
 * the source directory and the network check. The file tests run in a JUnit temporary folder, and
 * the rest run against the test app.
 */
package com.ralnenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnenix.car.CarApp;
import com.ralnenix.car.Stand;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LibTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filesAndDirectories() throws Exception {
		File dir = tmp.newFolder("d");
		File sub = new File(dir, "sub/deeper");
		sub.mkdirs();
		Files.write(new File(dir, "a").toPath(), new byte[3]);
		Files.write(new File(dir, "sub/b").toPath(), new byte[5]);
		Files.write(new File(sub, "c").toPath(), "abc".getBytes("US-ASCII"));
		// files at every depth, plus each subdirectory's own length
		assertEquals(11 + sub.getParentFile().length() + sub.length(), Lib.getDirSize(dir));
		// A plain file or null counts as size 0, not as the file's length.
		assertEquals(0, Lib.getDirSize(new File(dir, "a")));
		assertEquals(0, Lib.getDirSize(null));

		// The expected value is the MD5 of "abc". The second digest shows that leading zeros are
		// kept in the 32-character hex form.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Lib.getFileMD5(new File(sub, "c")));
		Files.write(new File(dir, "z").toPath(), "jk8ssl".getBytes("US-ASCII")); // a digest with leading zeros
		assertEquals("0000000018e6137ac2caab16074784a6", Lib.getFileMD5(new File(dir, "z")));
		// A directory has no digest and gives null.
		assertNull(Lib.getFileMD5(dir));

		File png = new File(dir, "p.png");
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		assertEquals(7, Lib.getLoacalBitmap(png.getPath()).getWidth());
		// A missing file gives null, not an exception.
		assertNull(Lib.getLoacalBitmap(new File(dir, "missing.png").getPath()));
	}

	@Test
	public void textVersionAndNetwork() throws Exception {
		CarApp app = Stand.app();
		assertTrue(Lib.isEmpty(null));
		assertTrue(Lib.isEmpty(""));
		assertFalse(Lib.isEmpty(" "));
		assertEquals("1.0", Lib.getVersionCode(app));
		assertEquals(app.getApplicationInfo().sourceDir, Lib.getSourceDir(app));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default active network is connected. A disconnected network and no network at all
		// both give false.
		assertTrue(Lib.getNetworkInfo(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(Lib.getNetworkInfo(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Lib.getNetworkInfo(app));
	}
}
