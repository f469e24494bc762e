/*
 * Reads fields from a fixed response layout. A lowercase "header" object carries status fields,
 * and Body.CornerMap maps corner ids to arrays of corner objects, each with a contentList array of
 * content objects. Each accessor walks down from the root through the next shallower accessor, so
 * every call re-traverses the whole path. Most accessors pass a JSONException up when a key is
 * absent or an index is out of range; getResult, getMsgCode and getCornerContentImage catch it and
 * return a default instead.
 */
package com.dornero.ocjpad.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAnalyse {
	/**
	 * Returns "0" when header or its "sucess" key is missing; key lookups are exact, so the
	 * spelling must match the response.
	 */
	public static String getResult(JSONObject content) {
		String s = "0";
		try {
			s = content.getJSONObject("header").getString("sucess");
		} catch (JSONException e) {
		}
		return s;
	}

	/**
	 * An empty string signals a missing header or msgCode.
	 */
	public static String getMsgCode(JSONObject content) {
		String s = "";
		try {
			s = content.getJSONObject("header").getString("msgCode");
		} catch (JSONException e) {
		}
		return s;
	}

	/**
	 * Unlike the two readers above, a missing message throws instead of defaulting.
	 */
	public static String getErrorMsg(JSONObject content)
			throws JSONException {
		return content.getJSONObject("header").getString("message");
	}

	/**
	 * Throws if Body or CornerMap is missing or not an object; JsonHelper calls this first to test
	 * a corner id with isNull.
	 */
	public static JSONObject getCornerMap(JSONObject content)
			throws JSONException {
		return content.getJSONObject("Body").getJSONObject("CornerMap");
	}

	/**
	 * The corner id's value must be a JSON array; a missing key, a null or any other type throws.
	 */
	public static JSONArray getCornerAt(JSONObject content, String cornerId)
			throws JSONException {
		return getCornerMap(content).getJSONArray(cornerId);
	}

	/**
	 * position is zero-based; an index past the array's end throws JSONException.
	 */
	public static JSONObject getCornerObjectAt(JSONObject content,
			String cornerId, int position) throws JSONException {
		return getCornerAt(content, cornerId).getJSONObject(position);
	}

	/**
	 * getString coerces non-string values, so a numeric seq_shop_num of 12 comes back as "12".
	 */
	public static String getShopNumOfCornerId(JSONObject content,
			String cornerId, int position) throws JSONException {
		return getCornerObjectAt(content, cornerId, position).getString(
				"seq_shop_num");
	}

	public static String getTempNumOfCornerId(JSONObject content,
			String cornerId, int position) throws JSONException {
		return getCornerObjectAt(content, cornerId, position).getString(
				"seq_temp_num");
	}

	public static String getSetNumOfCornerId(JSONObject content,
			String cornerId, int position) throws JSONException {
		return getCornerObjectAt(content, cornerId, position).getString(
				"set_num");
	}

	public static String getSeqTempCornerNumOfCornerId(JSONObject content,
			String cornerId, int position) throws JSONException {
		return getCornerObjectAt(content, cornerId, position).getString(
				"seq_temp_corner_num");
	}

	public static JSONArray getCornerObject_contentAt(JSONObject content,
			String cornerId, int position) throws JSONException {
		return getCornerObjectAt(content, cornerId, position).getJSONArray(
				"contentList");
	}

	/**
	 * contentPosition indexes the corner's contentList array, separate from position, which picks
	 * the corner object.
	 */
	public static JSONObject getCornerContentAt(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerObject_contentAt(content, cornerId, position)
				.getJSONObject(contentPosition);
	}

	/**
	 * A failure anywhere on the path, from a missing Body to an out-of-range index, yields ""
	 * instead of an exception.
	 */
	public static String getCornerContentImage(JSONObject content,
			String cornerId, int position, int contentPosition) {
		String s = "";
		try {
			s = getCornerContentAt(content, cornerId, position,
					contentPosition).getString("conts_image");
		} catch (JSONException e) {
		}
		return s;
	}

	/**
	 * Unlike getCornerContentImage, this and the remaining content readers throw on any failure
	 * along the path.
	 */
	public static String getCornerContentConnect_tgt_addr(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerContentAt(content, cornerId, position, contentPosition)
				.getString("connect_tgt_addr");
	}

	public static String getCornerContentCo_titem_cnt(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerContentAt(content, cornerId, position, contentPosition)
				.getString("co_titem_cnt");
	}

	public static String getCornerContentItem_price(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerContentAt(content, cornerId, position, contentPosition)
				.getString("item_price");
	}

	public static String getCornerContentCoupon_amt(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerContentAt(content, cornerId, position, contentPosition)
				.getString("coupon_amt");
	}

	public static String getCornerContentPromo_dc_amt(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerContentAt(content, cornerId, position, contentPosition)
				.getString("promo_dc_amt");
	}

	public static String getCornerContentConts_title_nm(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerContentAt(content, cornerId, position, contentPosition)
				.getString("conts_title_nm");
	}

	public static String getCornerContentLast_sale_price(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerContentAt(content, cornerId, position, contentPosition)
				.getString("last_sale_price");
	}

	public static String getCornerContentSave_amt(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerContentAt(content, cornerId, position, contentPosition)
				.getString("save_amt");
	}

	public static String getCornerContentConts_desc(JSONObject content,
			String cornerId, int position, int contentPosition)
			throws JSONException {
		return getCornerContentAt(content, cornerId, position, contentPosition)
				.getString("conts_desc");
	}

}
