/*
 * Gathers preference file and key names, request header codes, CMS shop, template and corner
 * numbers, and mutable process-wide settings in static fields.
 */
package com.dornero.ocjpad.helper;

public class Constants {
	public static final String REDIRECT_URL = "http://www.shop.example/";
	public static final String SCOPE = "email";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String SETTINGS_PREF = "ocjweb_settings";
	/**
	 * CLEAR_OR_NOT_PREF and CLEARYN hold the same string, so either name addresses the same stored
	 * entry.
	 */
	public static final String CLEAR_OR_NOT_PREF = "clearPref";
	/**
	 * HistoryHelper stores the search history in the preferences file with this name.
	 */
	public static final String HISTORY_PREF = "MyHistory";
	public static final String CLEARYN = "clearPref";
	public static final String STORED_VERSION = "stored_version";
	public static final String PREF_NEW_MSG_ID = "new_msg_id";

	/**
	 * Non-final statics from here on are shared mutable state kept only in memory; they return to
	 * their initial values when the process restarts.
	 */
	public static int msgId = 0;
	public static String useYN;
	public static String updateYN;
	public static String versionInfo;
	public static String downloadUrl;
	public static String newversionMsg;
	public static String adImageUrl;
	public static String adTime;

	/**
	 * MSALECODE and MSALETUNNE are sent in the Header of JsonHelper's login and push requests.
	 */
	public static String MSALECODE = "PA";
	public static String MSALETUNNE = "003";
	public static String custName = "";
	public static int goodsCount = 0;
	public static String FEATURESHOPNUM = "4541";
	public static String FEATURETEMPNUM = "4961";
	public static String FEATURECORNERNUM = "7401";

	public static String BANNERTEMPNUM = "5181";
	public static String BANNERSHOPNUM = "5101";
	public static String BANNERCORNERNUM = "7801";

	public static String[] NO_BANNER_URLS = {
			".shop.example/catalog/",
			".shop.example/commonIpad/newItemList",
			".shop.example/shop/",
			".shop.example/p/shop/",
			".shop.example/commonIpad/exclusive",
			".shop.example/commonIpad/day",
			".shop.example/commonIpad/off",
			".shop.example/otuans",
			".shop.example/myocj/pad/familyDay",
			".shop.example/myocj/pad/myfavourite",
			".shop.example/commonIpad/getRecentlyPad",
			".shop.example/main/afEventing"
	};
}
