/*
 * Stand-in for the analytics SDK, which can't be had here: it sends nothing and only logs the
 * calls the app makes.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickStandIn";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume: analytics stand-in, nothing sent");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause: analytics stand-in, nothing sent");
	}
}
