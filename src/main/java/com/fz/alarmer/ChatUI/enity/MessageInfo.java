/*
 * Bean for one chat message: a local chat_info row, the EventBus payload between ChatActivity and
 * WebsocketService, and, through its bean form, the socket message. Outgoing messages start with
 * the no-argument constructor and are stamped by ChatActivity.send. Incoming ones come either
 * through the FzSocketChatting constructor or whole over EventBus; ChatActivity then only copies
 * sendState onto a message it already shows.
 */
package com.fz.alarmer.ChatUI.enity;

import com.fz.alarmer.Model.FzSocketChatting;

import java.util.Date;
import java.util.Map;

/**
 * One chat message, as a row of chat_info; its fastjson bean form is the websocket's wire form.
 * type 1 came from the other side, type 2 is the user's own. sendState 3 sending, 4 failed,
 * 5 sent.
 */
public class MessageInfo {
	/**
	 * Values of msgType. ChatActivity.label gives location, image, video, voice and file a
	 * bracketed prefix and shows the rest as bare content.
	 */
	public static final String MsgTypeText = "text";
	public static final String MsgTypeImage = "image";
	public static final String MsgTypeVideo = "video";
	public static final String MsgTypeVoice = "voice";
	public static final String MsgTypeFile = "file";
	public static final String MsgTypeLocation = "location";
	public static final String MsgTypeHeartCheck = "heartCheck";
	public static final String MsgTypeGetNoSendMsg = "getNoSendMsg";
	public static final String MsgTypeResponse = "response";
	public static final String MsgTypePercentUpload = "percentUpload";
	public static final String MsgTypeUploadCommand = "uploadCommand";
	public static final String MsgTypeRespAttachMent = "respAttachment";

	/**
	 * Local number, distinct from msgId; ChatActivity never sets or reads it.
	 */
	private int id;
	/**
	 * A fresh UUID for the user's messages; onMessage and onSent find a shown message by this
	 * value.
	 */
	private String msgId;
	private String chatId;
	/**
	 * 1 for the other side, 2 for the user's own; the list aligns bubbles by it.
	 */
	private int type;
	private String msgType;
	/**
	 * What the list shows. send fills it with the file's name when only filepath is set, e.g.
	 * "/a/b.jpg" gives "b.jpg". For location it holds JSON with an "address" key.
	 */
	private String content;
	/**
	 * Filled only by the FzSocketChatting constructor, with the same value as content; send leaves
	 * it null.
	 */
	private String text;
	/**
	 * send starts it at 3; onSent sets 5; the list shows 4 as failed and 5 as blank.
	 */
	private int sendState;
	/**
	 * send stores the user's own messages with 1.
	 */
	private int readState;
	/**
	 * Stamped by send; the FzSocketChatting constructor leaves it null.
	 */
	private Date sentDate;
	/**
	 * Local path; an image with a path is shown as a picture from that file.
	 */
	private String filepath;
	private String time;
	private String header;
	private String imageUrl;
	private String iconUrl;
	private int voiceTime;
	private String from;
	private String to;
	private String orgId;
	/**
	 * Copied from the chat's fix by send when one exists, otherwise left at 0.
	 */
	private double lat;
	private double lng;
	private float radius;
	private int cid;
	private int lac;
	private int mnc;
	private String locType;
	private Map<String, Object> fileMap;
	private int progress;

	/**
	 * For bean deserialisation and for ChatActivity, which fills the fields one by one.
	 */
	public MessageInfo() {
	}

	/** A message that the server handed on. */
	public MessageInfo(FzSocketChatting chatting) {
		// content and text both take the chatting's text; orgId, sentDate, the cell fields and
		// fileMap stay unset.
		msgId = chatting.getChattingId();
		chatId = chatting.getChatId();
		msgType = chatting.getMsgType();
		content = chatting.getText();
		text = chatting.getText();
		from = chatting.getFrom();
		to = chatting.getTo();
		lat = chatting.getLat();
		lng = chatting.getLng();
		radius = chatting.getRadius();
		locType = chatting.getLocType();
		type = 1;
		sendState = 5;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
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

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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

	public int getMnc() {
		return mnc;
	}

	public void setMnc(int mnc) {
		this.mnc = mnc;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public Map<String, Object> getFileMap() {
		return fileMap;
	}

	public void setFileMap(Map<String, Object> fileMap) {
		this.fileMap = fileMap;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
