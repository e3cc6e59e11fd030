/*
 * Holds one located-position record: cell identifiers, latitude and longitude, radius, source IP,
 * update time and a validity flag. It converts to and from org.json objects. The constructor reads
 * each key with org.json's opt defaults. toJsonObject writes the fields back under the same keys,
 * leaving out coordinates that are NaN.
 */
package com.fz.alarmer.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RealLocationModel implements Serializable {
	private int cid;
	private String id;
	private String ip;
	private int lac;
	private double lat;
	private double lng;
	private int mnc;
	private int radius;
	private String updateTime;
	private boolean valid;

	/**
	 * A null object leaves every field at its Java default: zero, null strings and false. A
	 * missing key yields 0, an empty string, false, or NaN for lat and lng. So a record read from
	 * {} reports lat as NaN, not 0.
	 */
	public RealLocationModel(JSONObject jsonobject) {
		super();
		if (jsonobject == null)
			return;

		cid = jsonobject.optInt("cid");
		id = jsonobject.optString("id");
		ip = jsonobject.optString("ip");
		lac = jsonobject.optInt("lac");
		// optDouble returns NaN when the key is absent or not numeric, and toJsonObject relies on
		// that to drop the coordinate.
		lat = jsonobject.optDouble("lat");
		lng = jsonobject.optDouble("lng");
		mnc = jsonobject.optInt("mnc");
		radius = jsonobject.optInt("radius");
		updateTime = jsonobject.optString("updateTime");
		valid = jsonobject.optBoolean("valid");
	}

	public int getCid() {
		return cid;
	}

	public String getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public int getLac() {
		return lac;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getMnc() {
		return mnc;
	}

	public int getRadius() {
		return radius;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public boolean isValid() {
		return valid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setMnc(int mnc) {
		this.mnc = mnc;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// In org.json, put with a null value removes the key. So when id, ip or updateTime is
			// null, that key is simply missing from the output rather than written as null.
			jsonObject.put("cid", cid);
			jsonObject.put("id", id);
			jsonObject.put("ip", ip);
			jsonObject.put("lac", lac);
			// org.json refuses NaN, so a coordinate missing from the JSON stays out here too.
			if (!Double.isNaN(lat))
				jsonObject.put("lat", lat);
			if (!Double.isNaN(lng))
				jsonObject.put("lng", lng);
			jsonObject.put("mnc", mnc);
			jsonObject.put("radius", radius);
			jsonObject.put("updateTime", updateTime);
			jsonObject.put("valid", valid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
