/*
 * Holds the newest release's version code and name, its change list and its download URL, exposed
 * through getters only.
 */
package com.fz.model;

/**
 * The newest version of the app, as app-version.txt describes it.
 */
public class VersionInfo {
	private String verCode;
	private String verName;
	private String changeList;
	private String url;

	public String getVerCode() {
		return verCode;
	}

	public String getVerName() {
		return verName;
	}

	public String getChangeList() {
		return changeList;
	}

	public String getUrl() {
		return url;
	}
}
