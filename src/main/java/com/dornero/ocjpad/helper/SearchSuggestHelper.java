package com.dornero.ocjpad.helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchSuggestHelper {
	public static ArrayList<SearchSuggestResult> formatReuslts(JSONArray array) {
		ArrayList<SearchSuggestResult> pros = new ArrayList<SearchSuggestResult>();
		for (int i = 0; i < array.length(); i++) {
			try {
				String hw_seq = "";
				String word = "";
				String brandName = "";
				String brandCode = "";
				SearchSuggestResult pro = new SearchSuggestResult();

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
				pro.setBrandCode(brandCode);
				pro.setBrandName(brandName);
				pro.setHotword(word);
				pro.setHw_seq(hw_seq);
				pros.add(pro);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return pros;
	}
}
