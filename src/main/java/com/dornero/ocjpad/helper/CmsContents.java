/*
 * Holds one content entry of a CMS corner as plain strings, filled by Gson when JsonHelper parses
 * a corner into CmsModel. Field names match the response keys exactly, because Gson maps JSON keys
 * to field names, not to the getter and setter names.
 */
package com.dornero.ocjpad.helper;

public class CmsContents {
	/**
	 * Every field starts as an empty string, so a key missing from the response leaves "" rather
	 * than null; an explicit JSON null still overwrites the field with null.
	 */
	private String conts_image = "";
	private String conts_title_nm = "";
	private String conts_desc = "";
	private String connect_tgt_addr = "";
	private String item_code = "";
	private String sitem_code = "";
	private String item_name = "";
	/**
	 * Amounts, prices and the item count are kept as text; numeric use requires parsing, and the
	 * empty default is not a number.
	 */
	private String save_amt = "";
	private String item_price = "";
	private String last_sale_price = "";
	private String co_titem_cnt = "";
	private String promo_dc_gb = "";
	private String promo_dc_amt = "";
	private String coupon_amt = "";
	private String connect_type_cd = "";
	private String alt_desc = "";

	/**
	 * Accessors keep the underscored key spelling; renaming a field stops Gson from filling it,
	 * while renaming an accessor does not.
	 */
	public String getConnect_type_cd() {
		return connect_type_cd;
	}

	public void setConnect_type_cd(String connect_type_cd) {
		this.connect_type_cd = connect_type_cd;
	}

	public String getConts_image() {
		return conts_image;
	}

	public void setConts_image(String conts_image) {
		this.conts_image = conts_image;
	}

	public String getConts_title_nm() {
		return conts_title_nm;
	}

	public void setConts_title_nm(String conts_title_nm) {
		this.conts_title_nm = conts_title_nm;
	}

	public String getConts_desc() {
		return conts_desc;
	}

	public void setConts_desc(String conts_desc) {
		this.conts_desc = conts_desc;
	}

	public String getConnect_tgt_addr() {
		return connect_tgt_addr;
	}

	public void setConnect_tgt_addr(String connect_tgt_addr) {
		this.connect_tgt_addr = connect_tgt_addr;
	}

	public String getItem_code() {
		return item_code;
	}

	public void setItem_code(String item_code) {
		this.item_code = item_code;
	}

	public String getSitem_code() {
		return sitem_code;
	}

	public void setSitem_code(String sitem_code) {
		this.sitem_code = sitem_code;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getSave_amt() {
		return save_amt;
	}

	public void setSave_amt(String save_amt) {
		this.save_amt = save_amt;
	}

	public String getItem_price() {
		return item_price;
	}

	public void setItem_price(String item_price) {
		this.item_price = item_price;
	}

	public String getLast_sale_price() {
		return last_sale_price;
	}

	public void setLast_sale_price(String last_sale_price) {
		this.last_sale_price = last_sale_price;
	}

	public String getCo_titem_cnt() {
		return co_titem_cnt;
	}

	public void setCo_titem_cnt(String co_titem_cnt) {
		this.co_titem_cnt = co_titem_cnt;
	}

	public String getPromo_dc_gb() {
		return promo_dc_gb;
	}

	public void setPromo_dc_gb(String promo_dc_gb) {
		this.promo_dc_gb = promo_dc_gb;
	}

	public String getPromo_dc_amt() {
		return promo_dc_amt;
	}

	public void setPromo_dc_amt(String promo_dc_amt) {
		this.promo_dc_amt = promo_dc_amt;
	}

	public String getCoupon_amt() {
		return coupon_amt;
	}

	public void setCoupon_amt(String coupon_amt) {
		this.coupon_amt = coupon_amt;
	}

	public String getAlt_desc() {
		return alt_desc;
	}

	public void setAlt_desc(String alt_desc) {
		this.alt_desc = alt_desc;
	}

}
