package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics library's MobclickAgent (no registry serves it here): it records
 * nothing and sends nothing. Only the two calls the app makes are present.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
