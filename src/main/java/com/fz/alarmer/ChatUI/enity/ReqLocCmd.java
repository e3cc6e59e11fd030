/*
 * Two-field location request; being Serializable, it can go into an Intent extra or Bundle as is.
 */
package com.fz.alarmer.ChatUI.enity;

import java.io.Serializable;

/**
 * A request for a location fix: scanSpan 0 for one fix, else the interval in ms.
 */
public class ReqLocCmd implements Serializable {
	private int scanSpan;
	private boolean openGps;

	public int getScanSpan() {
		return scanSpan;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
