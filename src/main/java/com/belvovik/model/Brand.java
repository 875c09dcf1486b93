/*
 * Plain mutable bean with getters and setters and no validation; unset fields read back as null.
 */
package com.belvovik.model;

import java.util.List;
import java.util.Map;

/**
 * A brand with its kinds (child maps hold kindId and kindName).
 */
public class Brand {

	private String id;
	private String name;
	private String imgurl;
	/**
	 * setChild stores the caller's list itself, not a copy, so later changes to that list show
	 * through getChild.
	 */
	private List<Map<String, Object>> child;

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
}
