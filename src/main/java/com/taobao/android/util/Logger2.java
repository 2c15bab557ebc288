/*
 * Static wrapper over android.util.Log that is disabled by default. Each call checks the global
 * switch and the level threshold, prefixes the tag, and flattens the message plus alternating
 * key/value arguments into one string. It returns Log's result, or 0 when the call is suppressed.
 */
package com.taobao.android.util;

import android.text.TextUtils;
import android.util.Log;

public final class Logger2 {

	public enum LogLevel {
		V("V"), D("D"), I("I"), W("W"), E("E");

		private String label;

		private LogLevel(String label) {
			this.label = label;
		}
	}

	/**
	 * Volatile so that a switch made on one thread is seen by logging calls on others.
	 */
	private static volatile boolean enabled = false;

	/**
	 * Lowest level that is output; V lets every level through.
	 */
	private static volatile LogLevel logLevel = LogLevel.V;

	private static String formatKeyValue(Object key, Object value) {
		// A null key or value prints as empty, so (null, 5) becomes ":5".
		return new StringBuilder().append(key == null ? "" : key).append(":")
				.append(value == null ? "" : value).toString();
	}

	/**
	 * 给Tag添加Sophix前缀
	 */
	private static String prefixTag(String tag) {
		// Null or empty tags are passed through without the prefix.
		return !TextUtils.isEmpty(tag) ? "Sophix." + tag : tag;
	}

	/**
	 * 输出格式： 方法名 参数名:参数值
	 */
	private static String formatMessage(String msg, Object... objects) {

		String result;
		if (msg == null && objects == null) {
			result = "";
		} else {
			StringBuilder builder = new StringBuilder();
			if (msg != null) {
				builder.append(" ").append(msg);
			}
			if (objects != null) {
				int i = 0;
				// Pairs are consumed two at a time; with msg "m" and arguments ("a", 1, "b") the
				// result is " m a:1 b".
				while (i + 1 < objects.length) {
					builder.append(" ");
					Object key = objects[i++];
					Object value = objects[i++];
					builder.append(formatKeyValue(key, value));
				}
				// An odd trailing argument is printed on its own, with no colon.
				if (i == objects.length - 1) {
					builder.append(" ");
					builder.append(objects[i]);
				}
			}
			result = builder.toString();
		}

		return result;
	}

	/**
	 * 设置日志的过滤级别
	 */
	public static void setLogLevel(LogLevel valule) {
		// A null level is ignored and the current threshold stays.
		if (valule != null) {
			Logger2.logLevel = valule;
			if (enabled) {
				// This confirmation is itself subject to the threshold, so it appears only when
				// the level is at most I.
				info("LogTool", "setLogLevel", "valule", valule);
			}
		}
	}

	/**
	 * 设置日志的总开/关
	 */
	public static void setEnableLog(boolean valule) {
		Logger2.enabled = valule;
		if (enabled) {
			info("LogTool", "setEnableLog", "valule", valule);
		}
	}

	/**
	 * 输出DEBUG级别的日志
	 * 
	 * @param objects
	 *            键－值对 参数
	 */
	public static int debug(String tag, String msg, Object... objects) {
		int result = 0;
		if (enabled && isLoggable(LogLevel.D)) {
			tag = prefixTag(tag);
			msg = formatMessage(msg, objects);
			result = Log.d(tag, msg);
		}
		return result;
	}

	/**
	 * 输出INFO级别的日志
	 * 
	 * @param objects
	 *            键－值对 参数
	 */
	public static int info(String tag, String msg, Object... objects) {
		int result = 0;
		if (enabled && isLoggable(LogLevel.I)) {
			tag = prefixTag(tag);
			msg = Logger2.formatMessage(msg, objects);
			result = Log.i(tag, msg);
		}
		return result;
	}

	/**
	 * 输出WARN级别的日志
	 * 
	 * @param objects
	 *            键－值对 参数
	 */
	public static int warn(String tag, String msg, Throwable tr,
			Object... objects) {
		int result = 0;
		if (enabled && isLoggable(LogLevel.W)) {
			tag = prefixTag(tag);
			msg = formatMessage(msg, objects);
			result = Log.w(tag, msg, tr);
		}
		return result;
	}

	/**
	 * 输出WARN级别的日志，无指定异常
	 * 
	 * @param objects
	 *            键－值对 参数
	 */
	public static int warn(String tag, String msg, Object... objects) {
		// A call whose third argument is a Throwable binds to the other overload, so the throwable
		// is logged as the exception rather than as a key.
		return warn(tag, msg, null, objects);
	}

	/**
	 * 输出ERR级别的日志
	 * 
	 * @param objects
	 *            键－值对 参数
	 */
	public static int error(String tag, String msg, Throwable tr,
			Object... objects) {
		int result = 0;
		if (enabled && isLoggable(LogLevel.E)) {
			tag = prefixTag(tag);
			msg = formatMessage(msg, objects);
			result = Log.e(tag, msg, tr);
		}
		return result;
	}

	/**
	 * 输出ERR级别的日志，无指定异常
	 * 
	 * @param objects
	 *            键－值对 参数
	 */
	public static int error(String tag, String msg, Object... objects) {
		return error(tag, msg, null, objects);
	}

	/**
	 * 在指定级别是否记录日志
	 */
	public static boolean isLoggable(LogLevel value) {
		// Ordinals run V=0 to E=4; with the threshold at W (3), D (1) is suppressed and E (4)
		// passes.
		return value != null && value.ordinal() >= Logger2.logLevel.ordinal();
	}

}
