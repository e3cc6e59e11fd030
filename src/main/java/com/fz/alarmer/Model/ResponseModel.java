/*
 * A plain holder that GsonRequest fills from the server's JSON; callers check getCode before they
 * read getData.
 */
package com.fz.alarmer.Model;

/**
 * Every server answer: code 0 for success, otherwise message says why; data is what was asked
 * for.
 */
public class ResponseModel {
	private int code;
	private String message;
	/**
	 * Declared as Object, so Gson fills it with generic lists and maps that callers cast, or
	 * re-parse into a typed class.
	 */
	private Object data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
