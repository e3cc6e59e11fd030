/*
 * Bean for an organisation: its id and name, plus its area both as names and as numeric ids, with
 * getters and setters.
 */
package com.fz.alarmer.Model;

/**
 * The police organisation that takes an alarm in the caller's area.
 */
public class OrgInfo {
	private String id;
	private String name;
	private String province;
	private String city;
	private String district;
	/**
	 * The numeric ids sit beside the names. As primitives they read 0 when absent, while the names
	 * read null.
	 */
	private int provinceId;
	private int cityId;
	private int districtId;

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

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}
}
