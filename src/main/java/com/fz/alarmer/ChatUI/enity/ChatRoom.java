/*
 * Bean for one alarm's chat room, read and written through ChatRoomDao and passed between screens
 * as JSON. ChatActivity fills a new one in storeRoom from the alarm the server returns plus the
 * current fix and intent extras, then always re-reads it by chatId.
 */
package com.fz.alarmer.ChatUI.enity;

import java.util.Date;

/**
 * The chat of one alarm, as a row of chat_room.
 */
public class ChatRoom {
	/**
	 * Never set by ChatActivity; storeRoom re-queries after insert, so callers see whatever the
	 * stored row carries.
	 */
	private int id;
	/**
	 * Key for every lookup: queryByChatId, markRead, and matching incoming messages to the open
	 * room.
	 */
	private String chatId;
	private String orgId;
	private String orgName;
	/**
	 * Holds the typeId the alarm was raised with; it is also the last fallback for the screen
	 * title.
	 */
	private String alarmType;
	/**
	 * Together with city and district, rebuilt into an AreaInfo to find the server again when an
	 * existing room is reopened.
	 */
	private String province;
	private String city;
	private String district;
	/**
	 * storeRoom uses the intent title, or the typeId when that is empty.
	 */
	private String title;
	private Date lastDate;
	/**
	 * openRoom resets it to 0 in the stored row, writing only when it was above 0.
	 */
	private int newCount;
	/**
	 * Set together with alarmCategory: true goes with "测试", false with "正常".
	 */
	private boolean testMode;
	private int state;
	private int isDelete;
	private int isDownload;
	private String formId;
	/**
	 * Boxed; storeRoom writes 0 when the intent carried no formCount.
	 */
	private Integer formCount;
	/**
	 * Simple class name of a form activity in ChatActivity's package; when set, reopening an
	 * accepted alarm opens that form.
	 */
	private String className;
	/**
	 * For a new room, "序号：" followed by the alarm's "no" value, e.g. no 7 gives "序号：7".
	 */
	private String lastMsg;
	private String alarmCategory;
	private String lastName;
	private String alarmMod;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Integer getFormCount() {
		return formCount;
	}

	public void setFormCount(Integer formCount) {
		this.formCount = formCount;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getAlarmCategory() {
		return alarmCategory;
	}

	public void setAlarmCategory(String alarmCategory) {
		this.alarmCategory = alarmCategory;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAlarmMod() {
		return alarmMod;
	}

	public void setAlarmMod(String alarmMod) {
		this.alarmMod = alarmMod;
	}
}
