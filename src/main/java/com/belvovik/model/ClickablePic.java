/*
 * Plain mutable bean with getters and setters, made Serializable so it can travel whole inside an
 * Intent or Bundle.
 */
package com.belvovik.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An appearance picture with its marked zones (points: startX, startY, endX, endY, content, markName).
 */
public class ClickablePic implements Serializable {

	/**
	 * A fixed version id keeps older serialized forms readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String url;
	/**
	 * A primitive double, so it reads 0.0 when never set.
	 */
	private double sideSize;
	/**
	 * Serializing needs the actual list and map classes and every stored value to be serializable
	 * too; otherwise writing fails with NotSerializableException.
	 */
	private List<Map<String, Object>> points;
	private String productshihe;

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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public double getSideSize() {
		return sideSize;
	}
	public void setSideSize(double sideSize) {
		this.sideSize = sideSize;
	}
	public List<Map<String, Object>> getPoints() {
		return points;
	}
	public void setPoints(List<Map<String, Object>> points) {
		this.points = points;
	}
	public String getProductshihe() {
		return productshihe;
	}
	public void setProductshihe(String productshihe) {
		this.productshihe = productshihe;
	}
}
