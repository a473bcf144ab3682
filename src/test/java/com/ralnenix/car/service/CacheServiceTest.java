/*
 * Tests CacheService as the screens use it: a missing key answers false, an empty Url, zero rows
 * updated and an empty list; after saveUrl the same key is found once and updateUrl replaces its
 * data in place. A second test converts an HTTP date to a millisecond string and back.
 */
package com.ralnenix.car.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnenix.car.Stand;
import com.ralnenix.car.model.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

	@Test
	public void savesFindsUpdatesAndMissesAsTheScreensUseIt() throws Exception {
		CacheService cache = new CacheService(Stand.app());
		assertFalse(cache.findUrl("url", "worlds-list"));
		Url none = cache.findUrlBy("url", "worlds-list");
		assertNull(none.getData());
		assertNull(none.getUtime());
		// Updating a Url that was never saved touches no rows.
		assertEquals(0, cache.updateUrl(none));
		assertTrue(cache.findUrls("url", "worlds-list").isEmpty());

		Url url = new Url();
		url.setUrl("worlds-list");
		url.setData("{\"total\":20}");
		cache.saveUrl(url);
		assertTrue(cache.findUrl("url", "worlds-list"));
		Url found = cache.findUrlBy("url", "worlds-list");
		assertEquals("{\"total\":20}", found.getData());
		found.setData("{\"total\":5}");
		assertEquals(1, cache.updateUrl(found));
		// Still exactly one row after the update, so updateUrl changes the row rather than adding
		// one.
		assertEquals(1, cache.findUrls("url", "worlds-list").size());
		assertEquals("{\"total\":5}", cache.findUrls("url", "worlds-list").get(0).getData());
		// Lookups match the exact key, so a different key is still a miss.
		assertFalse(cache.findUrl("url", "friends-list"));
	}

	@Test
	public void httpDatesRoundTrip() throws Exception {
		CacheService cache = new CacheService(Stand.app());
		String lastModified = "Mon, 06 May 2013 09:16:31 GMT";
		// 09:16:31 GMT on that day is 1367831791 seconds after the epoch, kept in milliseconds.
		assertEquals("1367831791000", cache.GMTToString(lastModified));
		assertEquals(lastModified, cache.stringToGMT(cache.GMTToString(lastModified)));
	}
}
