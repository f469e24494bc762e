/*
 * Plain holder for one hot-word entry. Setters fill all four fields, but only hotword and
 * brandCode can be read back; hw_seq and brandName are write-only here.
 */
package com.dornero.ocjpad.helper;

/**
 * One entry of the searchHotKeyWords reply, filled by SearchSuggestHelper.
 */
public class SearchSuggestResult {
	private String hw_seq;
	private String hotword;
	private String brandName;
	private String brandCode;

	public void setHw_seq(String hw_seq) {
		this.hw_seq = hw_seq;
	}

	public String getHotword() {
		return hotword;
	}

	public void setHotword(String hotword) {
		this.hotword = hotword;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}
}
