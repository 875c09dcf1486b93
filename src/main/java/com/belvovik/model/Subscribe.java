/*
 * Plain mutable bean with getters and setters and no checks; the int fields read 0 until set.
 */
package com.belvovik.model;

/**
 * A module the user has subscribed to.
 */
public class Subscribe {

	private int moduleId;
	private String mname;
	/**
	 * Kept as received, with no host prefix added here.
	 */
	private String picUrl;
	private String createTime;
	/**
	 * Stored as given; nothing here sorts or renumbers by it.
	 */
	private int orderNum;

	public int getModuleId() {
		return moduleId;
	}
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
