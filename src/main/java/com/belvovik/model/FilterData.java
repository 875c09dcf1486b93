/*
 * Plain mutable bean pairing a name with a list of Spec values; the setters store references as
 * given, without copying.
 */
package com.belvovik.model;

import java.util.List;

/**
 * One filter parameter of the product list with its values.
 */
public class FilterData {

	private String proName;
	private List<Spec> filterList;

	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	public List<Spec> getFilterList() {
		return filterList;
	}
	public void setFilterList(List<Spec> filterList) {
		this.filterList = filterList;
	}
}
