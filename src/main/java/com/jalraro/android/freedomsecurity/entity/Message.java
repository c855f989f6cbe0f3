/*
 * Holds one message's body, optional image link, time and sender name. id and owner can be set but
 * have no getter here, so the owner flag cannot be read back through this class.
 */
package com.jalraro.android.freedomsecurity.entity;

import java.util.Date;

/**
 * One message of a conversation. owner tells whether the current user sent it.
 */
public class Message {

	private int id;
	private String body;
	private String imageLink;
	private Date createdAt;
	private String senderName;
	/**
	 * owner is set per message; nothing here derives it from senderName.
	 */
	private boolean owner;

	public void setId(int id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}
}
