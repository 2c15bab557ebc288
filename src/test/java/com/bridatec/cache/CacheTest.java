/*
 * Checks CacheHelper's path-keyed cache under Robolectric. A path with nothing stored reads as
 * null, a later write to a path replaces the earlier answer, separate paths keep separate answers,
 * and an empty answer leaves the stored one alone.
 */
package com.bridatec.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Answers kept in the SQLite cache are read back by path, the latest one winning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheTest {

	@Test
	public void anAnswerIsStoredAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		// This read comes before any write, so nothing is stored yet for this path.
		assertNull(CacheHelper.cacheQuery("device/get_info/app-1/", context));
		CacheHelper.cacheUpdate(context, "device/get_info/app-1/", "{\"vendor\":\"a\"}");
		CacheHelper.cacheUpdate(context, "device/get_info/app-2/", "{\"vendor\":\"b\"}");
		CacheHelper.cacheUpdate(context, "device/get_info/app-1/", "{\"vendor\":\"c\"}");
		// an empty answer is not kept
		CacheHelper.cacheUpdate(context, "device/get_info/app-2/", "");
		// app-1 was written with "a" and then with "c"; only the later answer is returned.
		assertEquals("{\"vendor\":\"c\"}", CacheHelper.cacheQuery("device/get_info/app-1/", context));
		assertEquals("{\"vendor\":\"b\"}", CacheHelper.cacheQuery("device/get_info/app-2/", context));
	}
}
