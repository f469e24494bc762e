/*
 * Represents one entry of a corner array in the response's CornerMap, built by Gson in
 * JsonHelper.getJsonContents; its nested contentList becomes CmsContents objects.
 */
package com.dornero.ocjpad.helper;

import java.util.List;

public class CmsModel {
	/**
	 * Filled by Gson from the "contentList" key because the field name matches; it has no
	 * initializer, so it is null when that key is absent, unlike the string fields that default to
	 * "".
	 */
	private List<CmsContents> contentList;
	private String seq_shop_num = "";
	private String seq_temp_num = ""; 
	private String set_num = "";
	private String seq_temp_corner_num = "";
	private String set_nm = "";

	public List<CmsContents> getContents() {
		return contentList;
	}

	public void setContents(List<CmsContents> contentList) {
		this.contentList = contentList;
	}

	public String getSeq_shop_num() {
		return seq_shop_num;
	}

	public void setSeq_shop_num(String seq_shop_num) {
		this.seq_shop_num = seq_shop_num;
	}

	public String getSeq_temp_num() {
		return seq_temp_num;
	}

	public void setSeq_temp_num(String seq_temp_num) {
		this.seq_temp_num = seq_temp_num;
	}

	public String getSet_num() {
		return set_num;
	}

	public void setSet_num(String set_num) {
		this.set_num = set_num;
	}

	public String getSeq_temp_corner_num() {
		return seq_temp_corner_num;
	}

	public void setSeq_temp_corner_num(String seq_temp_corner_num) {
		this.seq_temp_corner_num = seq_temp_corner_num;
	}

	public String getSet_nm() {
		return set_nm;
	}

	public void setSet_nm(String set_nm) {
		this.set_nm = set_nm;
	}

}
