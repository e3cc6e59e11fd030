/*
 * Holds the signed-in user's profile, device identifiers, emergency contacts and alert preferences
 * as one process-wide instance. getInstance loads it lazily from UserinfoStore on the first call
 * and caches it. setinfo replaces the cached instance. hasFillInfo decides whether the profile is
 * complete: four text fields must pass CommonUtils.allFilled and at least one emergency contact
 * must exist.
 */
package com.fz.alarmer.Model;

import android.content.Context;

import com.fz.alarmer.LoginAndRegistered.UserinfoStore;
import com.fz.alarmer.Setting.MobileUrgent;
import com.fz.util.CommonUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

// 用户信息
public class Userinfo implements Serializable {

	/**
	 * Public constants for a source value. Nothing in this class reads them.
	 */
	public static final String SOURCE_AD = "ad"; // 广告
	public static final String SOURCE_FRIENDS = "friends"; // 朋友推荐
	public static final String SOURCE_OTHER = "other"; // 其他

	private String address;
	/**
	 * Fields without a modifier are package-private, so same-package code can change them without
	 * the setters.
	 */
	String id;
	private String idCard;
	String imei; // 国际移动设备识别码
	String imsi; // 国际移动用户识别码
	private Date locShareExpiredDate;
	private String mobileNo;
	// 紧急联系人
	List<MobileUrgent> mobileUrgents;
	private String name;
	private String orgName;
	private String ownerId;
	private String sex;
	private String shareFamily;
	private String urgent;
	private String urgentInfo;
	/**
	 * Both flags default to false until set.
	 */
	boolean vibratorTip; // 震动提示
	boolean voiceTip; // 声音提示

	/**
	 * INSTANCE is neither final nor set at class load, unlike the usual holder idiom. Here it is
	 * filled on demand and can be replaced through setinfo.
	 */
	private static class SingletonHolder {
		private static Userinfo INSTANCE = null;
	}

	/**
	 * Private, so code outside this class cannot create instances with new.
	 */
	private Userinfo() {
	}

	/**
	 * Null counts as not yet loaded. If loadUserinfo returns null, this returns null and the next
	 * call asks the store again.
	 */
	public static Userinfo getInstance(Context context) {
		// 如果单例对象不存在,则加载
		if (SingletonHolder.INSTANCE == null)
			SingletonHolder.INSTANCE = UserinfoStore.loadUserinfo(context);
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Replaces the cached instance only in memory. Passing null makes the next getInstance reload
	 * from UserinfoStore.
	 */
	public static void setinfo(Userinfo u) {
		SingletonHolder.INSTANCE = u;
	}

	public String getAddress() {
		return address;
	}

	public String getId() {
		return id;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public Date getLocShareExpiredDate() {
		return locShareExpiredDate;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public List<MobileUrgent> getMobileUrgents() {
		return mobileUrgents;
	}

	public String getName() {
		return name;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getSex() {
		return sex;
	}

	public String getShareFamily() {
		return shareFamily;
	}

	public String getUrgent() {
		return urgent;
	}

	public String getUrgentInfo() {
		return urgentInfo;
	}

	/**
	 * An empty contact list fails the same way as a null one. For example, a user with all four
	 * text fields set but no contacts gets false.
	 */
	public boolean hasFillInfo() {
		return CommonUtils.allFilled(name, sex, idCard, address)
				&& mobileUrgents != null && !mobileUrgents.isEmpty();
	}

	// 震动提示
	public boolean isVibratorTip() {
		return vibratorTip;
	}

	// 声音提示
	public boolean isVoiceTip() {
		return voiceTip;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setLocShareExpiredDate(Date locShareExpiredDate) {
		this.locShareExpiredDate = locShareExpiredDate;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setMobileUrgents(List<MobileUrgent> mobileUrgents) {
		this.mobileUrgents = mobileUrgents;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setShareFamily(String shareFamily) {
		this.shareFamily = shareFamily;
	}

	public void setUrgent(String urgent) {
		this.urgent = urgent;
	}

	public void setUrgentInfo(String urgentInfo) {
		this.urgentInfo = urgentInfo;
	}

	public void setVibratorTip(boolean vibratorTip) {
		this.vibratorTip = vibratorTip;
	}

	public void setVoiceTip(boolean voiceTip) {
		this.voiceTip = voiceTip;
	}

}
