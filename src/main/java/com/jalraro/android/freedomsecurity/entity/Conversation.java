/*
 * Carries a conversation's summary fields, its type parsed from the server string by
 * ConversationType.fromString, and its message list. Several fields, such as createdAt, type,
 * location and read, can be set but not read here.
 */
package com.jalraro.android.freedomsecurity.entity;

import java.util.ArrayList;
import java.util.Date;

/**
 * An alert conversation. The list call fills the summary fields, the info call the messages.
 */
public class Conversation {

	public enum ConversationType {
		ConversationTypeAlert("alert"),
		ConversationTypeDistress("distress");

		private final String value;

		ConversationType(String value) {
			this.value = value;
		}

		/**
		 * Unknown or null strings give ConversationTypeAlert.
		 */
		public static ConversationType fromString(String value) {
			// Matching ignores case, so "Distress" or "DISTRESS" both give
			// ConversationTypeDistress. A null value never matches, so it falls through to the
			// default.
			for (ConversationType type : values()) {
				if (type.value.equalsIgnoreCase(value)) {
					return type;
				}
			}
			return ConversationTypeAlert;
		}
	}

	private int id;
	private String subject;
	private String sender;
	private String body;
	private Date createdAt;
	private Date updatedAt;
	private boolean hasImage;
	private ConversationType type;
	private String latitude;
	private String longitude;
	private boolean read;
	/**
	 * Stays null on a conversation filled only from the list call, until setMessages is called.
	 */
	private ArrayList<Message> messages;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public boolean isHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public void setType(ConversationType type) {
		this.type = type;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}
}
