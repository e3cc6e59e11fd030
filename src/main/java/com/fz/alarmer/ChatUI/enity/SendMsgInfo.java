/*
 * Event wrapper around one MessageInfo; ChatActivity.send posts it after storing and showing the
 * message.
 */
package com.fz.alarmer.ChatUI.enity;

/**
 * EventBus: asks WebsocketService to send the message.
 */
public class SendMsgInfo {
	private MessageInfo msg;

	public MessageInfo getMsg() {
		return msg;
	}

	public void setMsg(MessageInfo msg) {
		this.msg = msg;
	}
}
