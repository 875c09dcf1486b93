/*
 * A selectable option with an id and a unit text. isChecked records whether it is chosen and
 * starts out false.
 */
package com.belvovik.model;

public class Spec {

	private boolean isChecked;
	private String specunit;
	private String specId;

	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getSpecunit() {
		return specunit;
	}
	public void setSpecunit(String specunit) {
		this.specunit = specunit;
	}
	public String getSpecId() {
		return specId;
	}
	public void setSpecId(String specId) {
		this.specId = specId;
	}
	
	
}
