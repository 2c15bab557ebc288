/*
 * Names the cache table and its path, content and date columns.
 */
package com.bridatec.cache;

public interface CacheConstant {
	public static final String CACHE_TABLE = "cache_table";
	
	public static final String CACHE_PATH = "path";
	public static final String CACHE_CONTENT = "content";
	public static final String CACHE_DATE = "date";
}
