/*
 * Carries a notification's text, sender and timestamps, plus the id of the incident it refers to.
 * id, sender and updatedAt can be set but have no getter here.
 */
package com.jalraro.android.freedomsecurity.entity;

import java.util.Date;

/**
 * A notification about an incident; incidentId leads to it.
 */
public class Notification {

	private int id;
	private String description;
	private String sender;
	private Date createdAt;
	private Date updatedAt;
	private int incidentId;

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSender(String sender) {
		this.sender = sender;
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

	public int getIncidentId() {
		return incidentId;
	}

	public void setIncidentId(int incidentId) {
		this.incidentId = incidentId;
	}
}
