/*
 * A plain holder with getters and setters only; no field is checked or derived, so the values are
 * kept exactly as the server or the form gives them.
 */
package com.fz.alarmer.fzat.model;

import java.util.Date;

/**
 * A legal question the user asked, with the lawyer's reply once there is one.
 */
public class FzLawQuestion {
	private String id;
	private String name;
	/**
	 * Free text, not an enum, so any value is accepted.
	 */
	private String sex;
	private String mobileNo;
	private String questionInfo;
	private Date createDate;
	/**
	 * Null while the question has no reply; replyDate goes with it.
	 */
	private String replyInfo;
	private Date replyDate;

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getQuestionInfo() {
		return questionInfo;
	}

	public void setQuestionInfo(String questionInfo) {
		this.questionInfo = questionInfo;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getReplyInfo() {
		return replyInfo;
	}

	public void setReplyInfo(String replyInfo) {
		this.replyInfo = replyInfo;
	}

	public Date getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(Date replyDate) {
		this.replyDate = replyDate;
	}
}
