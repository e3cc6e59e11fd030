/*
 * Plain data holder for one base data value with its two type keys, last time and sn, each set and
 * read field by field.
 */
package com.fz.model;

/**
 * A row of base_data: one value of a base data type.
 */
public class BaseData {
	private int id;
	private String typeId;
	private String type2Id;
	/**
	 * Kept as text, not a Date; parsing the time is left to whoever reads it.
	 */
	private String lastTime;
	private String value;
	private int sn;

	public void setId(int id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getType2Id() {
		return type2Id;
	}

	public void setType2Id(String type2Id) {
		this.type2Id = type2Id;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}
}
