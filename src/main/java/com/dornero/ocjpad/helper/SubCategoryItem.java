/*
 * Holds one sub-category entry as five strings, with getters and setters and no other logic.
 */
package com.dornero.ocjpad.helper;

public class SubCategoryItem {
	private String shopNum;
	private String cateNum;
	private String cateName;
	private String connectAddr;
	private String contsTitleName;
	
	public String getConnectAddr() {
		return connectAddr;
	}
	public void setConnectAddr(String connectAddr) {
		this.connectAddr = connectAddr;
	}
	public String getContsTitleName() {
		return contsTitleName;
	}
	public void setContsTitleName(String contsTitleName) {
		this.contsTitleName = contsTitleName;
	}
	/**
	 * The arguments map in order to shopNum, cateNum, cateName, connectAddr and contsTitleName.
	 * All are strings, so swapping two compiles and silently mislabels the entry.
	 */
	public SubCategoryItem(String sn, String cn, String cna, String ca, String cona) {
		shopNum = sn;
		cateNum = cn;
		cateName = cna;
		connectAddr = ca;
		contsTitleName = cona;
	}

	public String getShopNum() {
		return shopNum;
	}

	public void setShopNum(String shopNum) {
		this.shopNum = shopNum;
	}

	public String getCateNum() {
		return cateNum;
	}

	public void setCateNum(String cateNum) {
		this.cateNum = cateNum;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
}
