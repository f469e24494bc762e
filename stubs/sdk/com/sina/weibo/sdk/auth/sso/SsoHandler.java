/*
 * Stand-in for the Weibo sign-in SDK, which can't be had here. As on a device, authorize hands
 * over to the Weibo client for a result, and authorizeCallBack passes the result's extras to the
 * listener's onComplete; a cancelled result calls onCancel.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final int REQUEST_AUTHORIZE = 0x5742;
	private final Activity activity;
	private final WeiboAuth weiboAuth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(WEIBO_PACKAGE)
				.putExtra("appKey", weiboAuth.appKey).putExtra("redirectUri", weiboAuth.redirectUrl)
				.putExtra("scope", weiboAuth.scope);
		// There is no web sign-in fallback without the Weibo client, unlike the real SDK.
		activity.startActivityForResult(intent, REQUEST_AUTHORIZE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_AUTHORIZE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
