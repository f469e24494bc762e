package com.dornero.ocjpad.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * One device id made at the first start of the install and kept in preferences from then on.
 */
public class OpenUDID {
	private static final String PREFS = "openudid_prefs";
	private static String openUDID;

	/**
	 * Loads the id once per process, and only the first run of an install makes it.
	 * getOpenUDIDInContext returns null until this has run.
	 */
	public static void syncContext(Context context) {
		if (openUDID == null) {
			SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			openUDID = pref.getString("openudid", null);
			if (openUDID == null) {
				// 32 hex characters: a random UUID with its four dashes removed.
				openUDID = UUID.randomUUID().toString().replace("-", "");
				// commit writes before returning, so the id is stored before anyone reads it.
				pref.edit().putString("openudid", openUDID).commit();
			}
		}
	}

	public static String getOpenUDIDInContext() {
		return openUDID;
	}

	/** The phone's IMEI, or "" where the system doesn't give it. */
	public static String generateImeiId(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String generateWifiId(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
