/*
 * Serializable bean with plain getters and setters, so it can be passed whole between screens;
 * nothing is validated or copied.
 */
package com.belvovik.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The dimensions of one module of a series.
 */
public class Seriesdimens implements Serializable {

	/**
	 * A fixed id keeps serialized forms readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int id;
	private String name;
	private String imageUrl;
	/**
	 * The three map lists must hold serializable list, map and value classes; otherwise writing
	 * this object fails with NotSerializableException.
	 */
	private List<Map<String, Object>> data;
	private List<Map<String, Object>> proData;
	private List<Map<String, Object>> solution;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public List<Map<String, Object>> getData() {
		return data;
	}
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
	public List<Map<String, Object>> getProData() {
		return proData;
	}
	public void setProData(List<Map<String, Object>> proData) {
		this.proData = proData;
	}
	public List<Map<String, Object>> getSolution() {
		return solution;
	}
	public void setSolution(List<Map<String, Object>> solution) {
		this.solution = solution;
	}
}
