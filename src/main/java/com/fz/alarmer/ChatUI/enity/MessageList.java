/*
 * Event payload for the media viewer: the pictures and videos of a chat in list order, which entry
 * to show first, and a base URL for their relative paths. ChatActivity posts it sticky so that the
 * viewer still receives it after starting.
 */
package com.fz.alarmer.ChatUI.enity;

import java.util.List;

/**
 * EventBus (sticky): the pictures and videos for MediaPlayActivity, the one to show first, and
 * the base URL of their relative paths.
 */
public class MessageList {
	/**
	 * Comes from indexOf, so it is -1 when the shown message is not among items.
	 */
	private int index;
	private List<MessageInfo> items;
	/**
	 * Null when the chat had no server when the list was built.
	 */
	private String resourceUrl;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<MessageInfo> getItems() {
		return items;
	}

	public void setItems(List<MessageInfo> items) {
		this.items = items;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}
}
