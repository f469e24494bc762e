/*
 * Wraps a list of CmsModel corners; the list stays null until setModelList is called.
 */
package com.dornero.ocjpad.helper;

import java.util.List;

public class CmsContentsList {
	private  List<CmsModel> modelList;

	public List<CmsModel> getModelList() {
		return modelList;
	}

	public void setModelList(List<CmsModel> modelList) {
		this.modelList = modelList;
	}

}
