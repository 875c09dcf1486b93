/*
 * Plain mutable bean with getters and setters. One class serves both reply shapes, so the fields
 * of the other shape simply stay unset.
 */
package com.belvovik.model;

import java.util.List;
import java.util.Map;

/**
 * A page of error codes, or the dimensions of one module.
 */
public class ErrorModel {

	private List<Map<String, Object>> data;
	/**
	 * Primitive ints read 0 when never set, which cannot be told apart from a real zero count or
	 * first page.
	 */
	private int nums;
	private int currentPage;
	private List<Map<String, Object>> solution;
	private String moduleName;

	public List<Map<String, Object>> getData() {
		return data;
	}
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public List<Map<String, Object>> getSolution() {
		return solution;
	}
	public void setSolution(List<Map<String, Object>> solution) {
		this.solution = solution;
	}
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
