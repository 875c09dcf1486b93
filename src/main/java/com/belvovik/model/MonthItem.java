/*
 * One row of a monthly income list. The payment status is stored as a Chinese display label, not
 * as the code it came from.
 */
package com.belvovik.model;

public class MonthItem {

	String weekday;
	String addTime;
	String balance;
	String amount;
	
	
	/**
	 * Takes addTime before weekday, the reverse of the field order, so arguments must be passed in
	 * this sequence. A null balance throws NullPointerException.
	 */
	public MonthItem( String addTime, String weekday, String balance,
			String amount) {
		
		this.addTime = addTime;
		this.weekday = weekday;
		this.amount = amount;
		
		// "0" is unsettled and "1" paid, as in setBalance. Any other code leaves balance null.
		if(balance.equals("0")){
			this.balance = "未结清";
		}else if(balance.equals("1")){
			this.balance = "已支付";
		}
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getBalance() {
		return balance;
	}
	/**
	 * Unlike the constructor, an unrecognised code here keeps the previous label. A null value
	 * throws NullPointerException.
	 */
	public void setBalance(String balance) {
		if(balance.equals("0")){
			this.balance = "未结清";
		}else if(balance.equals("1")){
			this.balance = "已支付";
		}
	}
	public String getWeekday() {
		return weekday;
	}
	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	
	
}
