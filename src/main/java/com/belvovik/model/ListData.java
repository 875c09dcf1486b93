/*
 * Plain mutable bean; nums is an int that reads 0 when unset, and setData keeps the caller's list
 * rather than a copy.
 */
package com.belvovik.model;

import java.util.List;
import java.util.Map;

/**
 * A page of rows with the total count.
 */
public class ListData {

	private List<Map<String, Object>> data;
	private int nums;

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
}
