/*
 * Carries one alarm-handling record as a serializable bean. It holds who raised the alarm and
 * where, its category and mode, and the organisation, site and user involved. It also holds the
 * command, feedback and result of handling the alarm. The three Date fields are annotated for
 * Jackson, so they cross JSON as text in the pattern yyyy-MM-dd HH:mm:ss in the fixed GMT+8 zone,
 * not the device's own zone.
 */
package com.fz.alarmer.Model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

public class FzAlarmDeal implements Serializable {
	private String alarmCategory;
	private String alarmId;
	private String alarmMod;
	private String alarmNo;
	private String alarmPerson;
	private String alarmPosition;
	/**
	 * Jackson writes this in GMT+8 whatever the JVM default zone is. An instant at 00:30 UTC is
	 * written with the time 08:30. Incoming text must match the pattern, or parsing this field
	 * fails.
	 */
	@JsonFormat(locale = "zh", pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date commandTime;

	/**
	 * Uses the same pattern and zone as commandTime, so both timestamps compare consistently as
	 * text.
	 */
	@JsonFormat(locale = "zh", pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date createDate;
	/**
	 * Jackson takes the property name from the getter, so the JSON key is feebackPerson. Renaming
	 * the accessors changes the key the payload must use.
	 */
	private String feebackPerson;
	/**
	 * Uses the same format and zone as the other two dates. It stays null until feedback is
	 * recorded.
	 */
	@JsonFormat(locale = "zh", pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date feebackTime;
	private String handleResult;

	/**
	 * This record's own key, kept separate from alarmId, which refers to the alarm being handled.
	 */
	private String id;
	private String mobileNo;

	private String orgId;
	private String orgSiteId;

	private String orgUserId;
	private String policeUnit;
	private String relation;
	private String sex;

	public String getAlarmCategory() {
		return alarmCategory;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public String getAlarmMod() {
		return alarmMod;
	}

	public String getAlarmNo() {
		return alarmNo;
	}

	public String getAlarmPerson() {
		return alarmPerson;
	}

	public String getAlarmPosition() {
		return alarmPosition;
	}

	public Date getCommandTime() {
		return commandTime;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getFeebackPerson() {
		return feebackPerson;
	}

	public Date getFeebackTime() {
		return feebackTime;
	}

	public String getHandleResult() {
		return handleResult;
	}

	public String getId() {
		return id;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getOrgSiteId() {
		return orgSiteId;
	}

	public String getOrgUserId() {
		return orgUserId;
	}

	public String getPoliceUnit() {
		return policeUnit;
	}

	public String getRelation() {
		return relation;
	}

	public String getSex() {
		return sex;
	}

	public void setAlarmCategory(String alarmCategory) {
		this.alarmCategory = alarmCategory;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public void setAlarmMod(String alarmMod) {
		this.alarmMod = alarmMod;
	}

	public void setAlarmNo(String alarmNo) {
		this.alarmNo = alarmNo;
	}

	public void setAlarmPerson(String alarmPerson) {
		this.alarmPerson = alarmPerson;
	}

	public void setAlarmPosition(String alarmPosition) {
		this.alarmPosition = alarmPosition;
	}

	public void setCommandTime(Date commandTime) {
		this.commandTime = commandTime;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setFeebackPerson(String feebackPerson) {
		this.feebackPerson = feebackPerson;
	}

	public void setFeebackTime(Date feebackTime) {
		this.feebackTime = feebackTime;
	}

	public void setHandleResult(String handleResult) {
		this.handleResult = handleResult;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setOrgSiteId(String orgSiteId) {
		this.orgSiteId = orgSiteId;
	}

	public void setOrgUserId(String orgUserId) {
		this.orgUserId = orgUserId;
	}

	public void setPoliceUnit(String policeUnit) {
		this.policeUnit = policeUnit;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

}
