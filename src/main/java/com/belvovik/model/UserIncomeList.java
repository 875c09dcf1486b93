/*
 * Groups one month's income rows under a month label, for a list that shows the label first and
 * the rows after it.
 */
package com.belvovik.model;

import java.util.ArrayList;
import java.util.List;

public class UserIncomeList {

	String monthDate;
	List<MonthItem> mMonthList;
	
	/**
	 * Needs mMonthList to exist. Only the String constructor or setmMonthList creates it, so after
	 * the no-argument constructor this method, size and getItem throw NullPointerException until a
	 * list is set.
	 */
	public void addItem(MonthItem montnItem){
		mMonthList.add(montnItem);
	}
	
	public UserIncomeList(){
		
	}
	
	public UserIncomeList(String nowMonth){
		monthDate = nowMonth;
		mMonthList = new ArrayList<MonthItem>();
	}
	
	// the month header takes position 0, followed by the month's items
	public int size(){
		return mMonthList.size() + 1;
	}
	
	/**
	 * Position 0 returns the month String and position p returns row p - 1, so callers must check
	 * the type. With two rows, size is 3 and getItem(2) returns the second row.
	 */
	public Object getItem(int pisition){
		
		if(pisition == 0){
			return monthDate;
		}else{
			return mMonthList.get(pisition - 1);
		}
	
	}
	
	public String getMonthDate() {
		return monthDate;
	}
	public void setMonthDate(String monthDate) {
		this.monthDate = monthDate;
	}
	public List<MonthItem> getmMonthList() {
		return mMonthList;
	}
	public void setmMonthList(List<MonthItem> mMonthList) {
		this.mMonthList = mMonthList;
	}
	
	
	
}
