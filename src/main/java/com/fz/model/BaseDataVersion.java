/*
 * Plain data holder that records, per pair of type keys, the last time that base data type was
 * loaded, with lastTime kept as text.
 */
package com.fz.model;

/**
 * A row of base_data_version: when a base data type was last loaded.
 */
public class BaseDataVersion {
	private int id;
	private String typeId;
	private String type2Id;
	private String lastTime;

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
}
