/*
 * Stand-in for the push service SDK, which can't be had here: it registers nothing and only logs
 * the calls the app makes. Push messages reach the app through PollingService instead.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushStandIn";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode(" + debug + "): push SDK stand-in, nothing done");
	}

	public static void init(Context context) {
		Log.i(TAG, "init: push SDK stand-in, nothing registered");
	}
}
