/*
 * Carries one incident comment's sender, body and timestamps. id and updatedAt can be set but have
 * no getter here, so only sender, body and createdAt are readable.
 */
package com.jalraro.android.freedomsecurity.entity;

import java.util.Date;

/**
 * A comment on an incident.
 */
public class Comment {

	private int id;
	private String sender;
	private String body;
	private Date createdAt;
	private Date updatedAt;

	public void setId(int id) {
		this.id = id;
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

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
}
