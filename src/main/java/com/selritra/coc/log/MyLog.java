/*
 * Drops every log call unless the build is a debug build. String.valueOf turns a null message into
 * the text "null" before it reaches Log.
 */
package com.selritra.coc.log;

import android.util.Log;

import com.selritra.coc.BuildConfig;

/**
 * Writes to android.util.Log only while BuildConfig.DEBUG is set.
 */
public class MyLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
