/*
 * A plain Serializable holder with no checks on any field, so it can travel in an Intent or Bundle
 * as it is.
 */
package com.fz.alarmer.Setting;

import java.io.Serializable;

/**
 * An emergency contact of the user.
 */
public class MobileUrgent implements Serializable {
	private String mobileName;
	private String mobileNo;
	private String relation;

	/**
	 * Leaves all three fields null, for code that fills them through the setters.
	 */
	public MobileUrgent() {
	}

	public MobileUrgent(String mobileName, String mobileNo, String relation) {
		this.mobileName = mobileName;
		this.mobileNo = mobileNo;
		this.relation = relation;
	}

	public String getMobileName() {
		return mobileName;
	}

	public void setMobileName(String mobileName) {
		this.mobileName = mobileName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
}
