/*
 * Keeps search history as one comma-joined string under the key "history", newest word first.
 */
package com.dornero.ocjpad.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class HistoryHelper {
	public static void saveHistory(Context context, String addText) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.HISTORY_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		String longhistory = sp.getString("history", "");
		// Wrapping in commas matches whole entries only: with "shoe,bag," stored, "bag" is found
		// and skipped, while "ba" is added in front.
		if (!("," + longhistory).contains("," + addText + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, addText + ",");
			edit.putString("history", sb.toString());
		}
		edit.commit();
	}

	public static String[] getHistory(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				Constants.HISTORY_PREF, Context.MODE_PRIVATE);
		String mHistory = pref.getString("history", "");
		// split drops trailing empties, so "shoe,bag," gives two words, but an empty store gives
		// one empty string.
		return mHistory.split(",");
	}

	public static void clearHistory(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.HISTORY_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}

}
