/*
 * Checks the Advertise screen in two ways. The first test waits for the ad gallery to fill and
 * checks that the list is cached under "adgates". It then selects an entry, waits for that entry's
 * full-size image to reach the memory cache and the main view, checks the settings button, and
 * checks that a newly created instance fills the gallery at once. The second test plants two
 * disc-cached images and one known utime, then checks that the freshness pass keeps one image and
 * evicts the other.
 */
package com.ralnenix.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.ralnenix.car.CarApp;
import com.ralnenix.car.R;
import com.ralnenix.car.Stand;
import com.ralnenix.car.model.Url;
import com.ralnenix.car.service.CacheService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseTest {

	@Test
	public void availableAdsInTheGalleryCachedAndShownFromTheCacheFirstSelectedFullSize() throws Exception {
		Stand.app();
		final Advertise ad = Robolectric.buildActivity(Advertise.class).setup().get();
		final Gallery gallery = (Gallery) ad.findViewById(R.id.gallery);
		Stand.until(() -> gallery.getAdapter().getCount() == 6); // 8 less unavailable 3 and 6
		assertTrue(new CacheService(ad).findUrl("url", "adgates"));

		gallery.setSelection(2); // the third available: id 4
		final ImageView main = (ImageView) ad.findViewById(R.id.image);
		final String full = ad.getString(R.string.image_host) + "/images/adgate/4.png";
		Stand.until(() -> !MemoryCacheUtil.findCachedBitmapsForImageUri(full, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		Stand.until(() -> main.getDrawable() != null);

		ad.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

		// Only create() runs here, so the count of 6 has to come from the "adgates" entry the
		// first instance cached, not from a new response.
		Advertise again = Robolectric.buildActivity(Advertise.class).create().get();
		assertEquals(6, ((Gallery) again.findViewById(R.id.gallery)).getAdapter().getCount()); // before any answer
	}

	/** BaseActivity.CheckModified as Advertise runs it on each available image: 304 keeps, 200 stores utime and evicts. */
	@Test
	public void freshnessCheckKeepsAnUnchangedImageAndEvictsAChangedOne() throws Exception {
		CarApp app = Stand.app();
		// Running a marker on the serial executor and waiting for it makes sure an AsyncTask
		// queued by an earlier test has run before any files are planted here.
		final AtomicBoolean earlierDone = new AtomicBoolean(); // checks an earlier test left running end first
		AsyncTask.SERIAL_EXECUTOR.execute(() -> earlierDone.set(true));
		Stand.until(earlierDone::get);
		Stand.until(() -> true);
		String host = app.getString(R.string.image_host);
		File kept = disc(host + "/images/adgate/2.png");
		final File changed = disc(host + "/images/adgate/4.png");
		CacheService cache = new CacheService(app);
		String utime = cache.GMTToString("Mon, 06 May 2013 09:16:31 GMT"); // the stand-in's Last-Modified
		Url known = new Url();
		known.setUrl("/images/adgate/2.png");
		known.setUtime(utime);
		// 2.png now has a stored utime equal to the Last-Modified it will be checked against,
		// while 4.png has no record, so only 4.png should count as changed.
		cache.saveUrl(known);

		Robolectric.buildActivity(Advertise.class).setup();
		Stand.until(() -> !changed.exists()); // checked after 2.png, one at a time
		assertTrue(kept.exists());
		Url stored = cache.findUrlBy("url", "/images/adgate/4.png");
		assertEquals(utime, stored.getUtime());
		assertEquals("image/png", stored.getMime());
		// One record means the unchanged image was kept without gaining a second row.
		assertEquals(1, cache.findUrls("url", "/images/adgate/2.png").size());
	}

	private static File disc(String url) throws Exception {
		// Writes three bytes to the file the image loader's disc cache maps the URL to, creating
		// parent directories first, so the test decides which images exist on disc.
		File f = ImageLoader.getInstance().getDiscCache().get(url);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return f;
	}
}
