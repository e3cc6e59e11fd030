/*
 * Bean for one websocket frame: identifiers, message type, text, sender, receiver and a location,
 * each with a getter and a setter.
 */
package com.fz.alarmer.Model;

/**
 * A frame that the server sends over the websocket. id is the message being acknowledged;
 * chattingId is the server's id of a message it hands on, which the ack echoes.
 */
public class FzSocketChatting {
	private String id;
	private String chattingId;
	private String chatId;
	private String msgType;
	private String text;
	private String from;
	private String to;
	/**
	 * The location fields are primitives. A frame without a location reads as 0.0, 0.0 with radius
	 * 0 rather than as absent, so check msgType or locType instead of the numbers.
	 */
	private double lat;
	private double lng;
	private float radius;
	/**
	 * A string, unlike the numeric location fields, so it stays null when a frame carries no
	 * location.
	 */
	private String locType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChattingId() {
		return chattingId;
	}

	public void setChattingId(String chattingId) {
		this.chattingId = chattingId;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}
}
