/*
 * A plain map-marker holder with no logic; which fields are filled depends on the kind of marker,
 * so treat any of them as possibly null.
 */
package com.fz.alarmer.Model;

/**
 * A person or place on the map: who shares a location (owner), a friend's marked place (name,
 * address), or a point (lat, lng).
 */
public class TagModel {
	private String id;
	private String ownerId;
	private String ownerMobile;
	private String ownerAddress;
	/**
	 * Text, unlike the Date in ShareRealtimeLog, so it is shown as received and is not parsed
	 * here.
	 */
	private String updateDate;
	private String name;
	private String address;
	/**
	 * Boxed, so a marker with no coordinates keeps lat and lng null; check them before unboxing to
	 * double.
	 */
	private Double lat;
	private Double lng;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerMobile() {
		return ownerMobile;
	}

	public void setOwnerMobile(String ownerMobile) {
		this.ownerMobile = ownerMobile;
	}

	public String getOwnerAddress() {
		return ownerAddress;
	}

	public void setOwnerAddress(String ownerAddress) {
		this.ownerAddress = ownerAddress;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}
}
