/*
 * Plain mutable bean: products and types hold row maps, while nums and pages are ints that read 0
 * until set. The setters keep the caller's lists rather than copies.
 */
package com.belvovik.model;

import java.util.List;
import java.util.Map;

/**
 * Products and series found, with the product count and pages.
 */
public class Products {

	private List<Map<String, Object>> products;
	private List<Map<String, Object>> types;
	private int nums;
	/**
	 * Stored as given and never computed from nums here.
	 */
	private int pages;

	public List<Map<String, Object>> getProducts() {
		return products;
	}
	public void setProducts(List<Map<String, Object>> products) {
		this.products = products;
	}
	public List<Map<String, Object>> getTypes() {
		return types;
	}
	public void setTypes(List<Map<String, Object>> types) {
		this.types = types;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public int getPages() {
		return pages;
	}
	public void setPages(int pages) {
		this.pages = pages;
	}
}
