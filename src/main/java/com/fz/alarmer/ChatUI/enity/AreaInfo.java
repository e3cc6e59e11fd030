/*
 * Plain holder of province, city and district. ChatActivity builds one from a location fix or a
 * stored room, passes it to queryActiveServer and hands it to form screens as JSON.
 */
package com.fz.alarmer.ChatUI.enity;

/**
 * The area an alarm comes from; it decides which server handles it.
 */
public class AreaInfo {
	private String province;
	private String city;
	private String district;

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
}
