/*
 * Holds the serving cell's four identifiers as ints, with getters and setters.
 */
package com.fz.alarmer.Model;

/**
 * The serving cell: cell id, location area code, country and network codes.
 */
public class GsmLocation {
	/**
	 * Primitives default to 0, so an unset cell reads as cid 0, lac 0, mcc 0, mnc 0.
	 */
	private int cid;
	private int lac;
	private int mcc;
	private int mnc;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getLac() {
		return lac;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public int getMcc() {
		return mcc;
	}

	public void setMcc(int mcc) {
		this.mcc = mcc;
	}

	public int getMnc() {
		return mnc;
	}

	public void setMnc(int mnc) {
		this.mnc = mnc;
	}
}
