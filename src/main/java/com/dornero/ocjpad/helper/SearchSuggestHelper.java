/*
 * Turns a JSON array of suggestion objects into SearchSuggestResult items. It copies hw_seq, word,
 * brandName and brandCode, and uses an empty string for any key that an object lacks.
 */
package com.dornero.ocjpad.helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchSuggestHelper {
	public static ArrayList<SearchSuggestResult> formatResults(JSONArray array) {
		ArrayList<SearchSuggestResult> results = new ArrayList<SearchSuggestResult>();
		for (int i = 0; i < array.length(); i++) {
			// The try covers one element, so an element that is not an object is logged and
			// skipped. For example, three elements with a plain string in the middle give two
			// results, and an empty array gives an empty list.
			try {
				String hw_seq = "";
				String word = "";
				String brandName = "";
				String brandCode = "";
				SearchSuggestResult result = new SearchSuggestResult();

				if (array.getJSONObject(i).has("hw_seq")) {
					hw_seq = array.getJSONObject(i).getString("hw_seq");
				}
				if (array.getJSONObject(i).has("word")) {
					word = array.getJSONObject(i).getString("word");
				}
				if (array.getJSONObject(i).has("brandName")) {
					brandName = array.getJSONObject(i).getString("brandName");
				}
				if (array.getJSONObject(i).has("brandCode")) {
					brandCode = array.getJSONObject(i).getString("brandCode");
				}
				result.setBrandCode(brandCode);
				result.setBrandName(brandName);
				result.setHotword(word);
				result.setHw_seq(hw_seq);
				results.add(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return results;
	}
}
