/*
 * Each cache write or read opens the shared database, uses it and closes it again, so nothing
 * stays open between calls. Both methods lock the class, so they never interleave.
 */
package com.bridatec.cache;

import android.content.Context;
import android.text.TextUtils;

public class CacheHelper {

	synchronized public static void cacheUpdate(Context context, String path, String content) {
		CacheAccessorFactory.open(context);
		CacheAccessor accessor = CacheAccessorFactory.getCacheAccessor();
		if(accessor != null) {
			accessor.cacheUpdate(path, content);
		}
		CacheAccessorFactory.close();
	}
	
	synchronized public static String cacheQuery(String path, Context context) {
		String cache = null;
		// An empty path skips opening the database and returns null.
		if(!TextUtils.isEmpty(path)) {
			CacheAccessorFactory.open(context);
			CacheAccessor accessor = CacheAccessorFactory.getCacheAccessor();
			if(accessor != null) {
				cache = accessor.cacheQuery(path);
			}
			CacheAccessorFactory.close();
		}
		return cache;
	}
}
