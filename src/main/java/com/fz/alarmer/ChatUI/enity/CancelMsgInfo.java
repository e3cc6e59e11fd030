/*
 * Event wrapper around a single MessageInfo; posting it through EventBus delivers that message to
 * its subscriber.
 */
package com.fz.alarmer.ChatUI.enity;

/**
 * EventBus: asks WebsocketService to drop the message from its queues.
 */
public class CancelMsgInfo {
	private MessageInfo msg;

	public MessageInfo getMsg() {
		return msg;
	}

	public void setMsg(MessageInfo msg) {
		this.msg = msg;
	}
}
