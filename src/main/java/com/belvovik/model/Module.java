/*
 * Plain mutable bean with getters and setters and no checks.
 */
package com.belvovik.model;

/**
 * A module that the user can subscribe to; subscribed is 1 when subscribed.
 */
public class Module {

	/**
	 * The ids are primitive ints, so they read 0 until set.
	 */
	private int moduleId;
	private String mname;
	private String moduleUrl;
	/**
	 * Kept as the text received, not parsed into a date.
	 */
	private String createTime;
	private int userId;
	/**
	 * An int flag rather than a boolean; the setter stores any value as given without checking it.
	 */
	private int subscribed;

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
	public String getModuleUrl() {
		return moduleUrl;
	}
	public void setModuleUrl(String moduleUrl) {
		this.moduleUrl = moduleUrl;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getSubscribed() {
		return subscribed;
	}
	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
	}
}
