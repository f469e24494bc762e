/*
 * Stand-in for the QQ sign-in SDK, which can't be had here. As on a device, login hands over to
 * the QQ client for result 10100, and onActivityResult passes what the client returned (its
 * extras access_token, expires_in and openid) to the listener; a cancelled result calls onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int REQUEST_LOGIN = 10100;
	private final String appId;
	private IUiListener listener;
	private String accessToken;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Whether the QQ client is installed to sign in with. */
	public boolean isSupportSSOLogin(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isSessionValid() {
		// This only checks for a token; the real SDK also ends the session when expires_in runs
		// out.
		return accessToken != null;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		this.listener = listener;
		Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(QQ_PACKAGE)
				.putExtra("client_id", appId).putExtra("scope", scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	public void logout(Context context) {
		accessToken = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_LOGIN || listener == null) {
			return;
		}
		IUiListener current = listener;
		listener = null;
		if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
			current.onCancel();
			return;
		}
		Bundle extras = data.getExtras();
		JSONObject values = new JSONObject();
		try {
			for (String key : extras.keySet()) {
				values.put(key, String.valueOf(extras.get(key)));
			}
		} catch (JSONException e) {
			current.onError(new UiError(-1, e.getMessage(), e.toString()));
			return;
		}
		accessToken = values.optString("access_token", null);
		current.onComplete(values);
	}
}
