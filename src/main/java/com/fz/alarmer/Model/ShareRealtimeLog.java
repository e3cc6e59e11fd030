/*
 * A plain holder with getters and setters and no logic; nothing here checks the type or the
 * coordinates, so callers must handle whatever combination the server sends.
 */
package com.fz.alarmer.Model;

import java.util.Date;

/**
 * A real-time location share: type 1 one the user granted, type 2 one granted to the user, with the
 * sharer's latest position.
 */
public class ShareRealtimeLog {
	private String id;
	/**
	 * Held as a String, so compare it with the text "1" or "2", not with a number.
	 */
	private String type;
	private String recvMobile;
	private String ownerName;
	private String address;
	/**
	 * A Date here, while TagModel keeps its updateDate as a String.
	 */
	private Date updateDate;
	/**
	 * Boxed, so a share with no known position can leave lat and lng null; unboxing them without a
	 * check would throw.
	 */
	private Double lat;
	private Double lng;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRecvMobile() {
		return recvMobile;
	}

	public void setRecvMobile(String recvMobile) {
		this.recvMobile = recvMobile;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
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
