/*
 * Plain mutable bean of six String properties with matching getters and setters. Nothing is
 * checked or defaulted, so a property never set reads back as null.
 */
package com.belvovik.model;

/**
 * A banner ad on the home page: the picture and the series it opens.
 */
public class ADInfo {

	private String brandId;
	private String brandName;
	private String url;
	private String kindName;
	/**
	 * Kept as text like the other ids, so no numeric parsing happens here.
	 */
	private String seriesId;
	private String seriesName;

	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getKindName() {
		return kindName;
	}
	public void setKindName(String kindName) {
		this.kindName = kindName;
	}
	public String getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	public String getSeriesName() {
		return seriesName;
	}
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}
}
