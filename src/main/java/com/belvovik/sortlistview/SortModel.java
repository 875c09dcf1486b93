/*
 * Plain holder for one A-Z row: id, name and logo path, a child list of maps, and sortLetters.
 * PinyinComparator and SortAdapter use sortLetters for ordering, headers and letter lookup.
 */
package com.belvovik.sortlistview;

import java.util.List;
import java.util.Map;

/**
 * A brand in the A-Z list; sortLetters is the first letter of its pinyin name.
 */
public class SortModel {

	private String id;
	private String name;
	private String imgurl;
	private List<Map<String, Object>> child;
	/**
	 * Only the first character of sortLetters is used for headers and lookup, and "#" sorts last.
	 */
	private String sortLetters;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public List<Map<String, Object>> getChild() {
		return child;
	}
	public void setChild(List<Map<String, Object>> child) {
		this.child = child;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
