/*
 * Immutable event: the constructor sets all three fields once, and they are only read afterwards.
 */
package com.fz.alarmer.Model;

/**
 * An EventBus event: its name says what happened, message and obj carry the details.
 */
public class MessageEvent {
	private final String name;
	private final String message;
	/**
	 * An untyped payload that receivers cast. For example, MainActivity posts the unread count as
	 * a boxed Integer.
	 */
	private final Object obj;

	public MessageEvent(String name, String message, Object obj) {
		this.name = name;
		this.message = message;
		this.obj = obj;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public Object getObj() {
		return obj;
	}
}
