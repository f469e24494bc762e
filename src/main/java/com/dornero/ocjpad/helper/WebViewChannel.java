/*
 * Exposes methods to a WebView's JavaScript. Login and count changes update static fields in
 * Constants, and the shop count goes to the Handler passed to the constructor.
 */
package com.dornero.ocjpad.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class WebViewChannel {

	private Activity mContext;
	private Handler mHandler;
	public static int SETSHOPCOUNT = 3;

	public WebViewChannel(Activity c, Handler handler) {
		mContext = c;
		mHandler = handler;
	}

	@JavascriptInterface
	public void loginSuccess(String name) {
		Constants.custName = name;
	}

	@JavascriptInterface
	public void setShopCount(String cnt) {
		// Bridge calls arrive off the UI thread, so the count goes through the Handler as arg1;
		// cnt must be a decimal integer, or parseInt throws.
		Message msg = Message.obtain(mHandler, SETSHOPCOUNT,
				Integer.parseInt(cnt), 0);
		mHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void changeCount(String cnt) {
		Constants.goodsCount += Integer.parseInt(cnt);
	}
	

}
