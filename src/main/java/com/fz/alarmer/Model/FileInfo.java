/*
 * Plain bean for a server file record, with one getter and setter per field and no logic.
 */
package com.fz.alarmer.Model;

/**
 * An uploaded file as the server stored it: webUrl is its path on the file server, chattingId
 * the key the upload was announced with, bizTypeId the part of the app it belongs to.
 */
public class FileInfo {
	private String chattingId;
	private String webUrl;
	/**
	 * The file's name before upload, kept apart from webUrl, its path on the server.
	 */
	private String originalFileName;
	private String bizTypeId;

	public String getChattingId() {
		return chattingId;
	}

	public void setChattingId(String chattingId) {
		this.chattingId = chattingId;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	public String getBizTypeId() {
		return bizTypeId;
	}

	public void setBizTypeId(String bizTypeId) {
		this.bizTypeId = bizTypeId;
	}
}
