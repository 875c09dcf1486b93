/*
 * Holds a user's profile, login flag, phone number and password as a Serializable bean. Every
 * String getter except getUserId passes its field through MyUtil.filterNull before returning it.
 * The setters store values exactly as given, so what a getter returns may differ from what
 * toString prints. The two float fields and the boolean are returned unchanged.
 */
package com.belvovik.model;

import com.belvovik.until.MyUtil;

import java.io.Serializable;

public class UserBean implements Serializable {

	/**
	 * Held fixed at 1, so data serialized earlier still loads after compatible field changes. A
	 * field added later keeps its default value when older data is read.
	 */
	public static final long serialVersionUID = 1L;
	private String nickName;
	private String industry;
	private String email;
	private String birthday;
	private String name;
	private String company;
	private String position;
	private String idCardNo;
	private String headPicUrl;
	private String userId;
	private String PhoneVerifyStatus;
	private String alipayNo;
	private float mCount;
	private float percent;
	private boolean isLogin;
	private String mobilePhone;
	/**
	 * Not transient, so it is written out with the object when serialized. toString leaves it out.
	 */
	private String  pwd ;

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getMobilePhone() {
		return MyUtil.filterNull(mobilePhone);
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getPwd() {
		return MyUtil.filterNull(pwd);
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNickName() {
		return MyUtil.filterNull(nickName);
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIndustry() {
		return MyUtil.filterNull(industry);
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getEmail() {
		return MyUtil.filterNull(email);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return MyUtil.filterNull(birthday);
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getName() {
		return MyUtil.filterNull(name);

	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return MyUtil.filterNull(company);
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return MyUtil.filterNull(position);
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getIdCardNo() {
		return MyUtil.filterNull(idCardNo);
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getHeadPicUrl() {
		return MyUtil.filterNull(headPicUrl);
	}

	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	/**
	 * Returns userId as stored, without filterNull, so it is null if it was never set.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public float getmCount() {
		return mCount;
	}

	public void setmCount(float mCount) {
		this.mCount = mCount;
	}

	public String getAlipayNo() {
		return MyUtil.filterNull(alipayNo);
	}

	public void setAlipayNo(String alipayNo) {
		this.alipayNo = alipayNo;
	}

	public String getPhoneVerifyStatus() {
		return MyUtil.filterNull(PhoneVerifyStatus);
	}

	public void setPhoneVerifyStatus(String phoneVerifyStatus) {
		this.PhoneVerifyStatus = phoneVerifyStatus;
	}

	/**
	 * Prints the raw fields, so unset Strings appear as "null". pwd, percent and isLogin are left
	 * out, and mCount appears as its float text, for example 12.5.
	 */
	@Override
	public String toString() {
		return String
				.format("%s{nickName: %s, industry: %s, email: %s, birthday: %s,"
								+ " name: %s, company: %s, position: %s,"
								+ "  idCardNo: %s, headPicUrl: %s, userId: %s,"
								+ " mCount: %s, alipayNo: %s, PhoneVerifyStatus: %s, mobilePhone: %s}",
						UserBean.class.getSimpleName(), nickName, industry,
						email, birthday, name, company, position, idCardNo,
						headPicUrl, userId, mCount, alipayNo,
						PhoneVerifyStatus, mobilePhone);
	}

}
