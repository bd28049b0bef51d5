package com.albetra.utils;

import com.albetra.BuildConfig;

/**
 * android.util.Log for debug builds only; release builds log nothing.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}
}
