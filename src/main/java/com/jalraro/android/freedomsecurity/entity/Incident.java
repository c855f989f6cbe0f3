/*
 * Holds an incident's fields, its comments and the Property it belongs to. Its status and postable
 * type are parsed from server strings by the two nested enums.
 */
package com.jalraro.android.freedomsecurity.entity;

import java.util.ArrayList;
import java.util.Date;

/**
 * An incident report. postableId and postableType name what it was posted on, a property or a
 * camera.
 */
public class Incident {

	public enum IncidentStatus {
		/**
		 * fromString matches these lower-case values ignoring case, so "Closed" also gives
		 * IncidentStatusClosed.
		 */
		IncidentStatusOpen("open"),
		IncidentStatusClosed("closed");

		private final String value;

		IncidentStatus(String value) {
			this.value = value;
		}

		/**
		 * Unknown or null strings give IncidentStatusOpen.
		 */
		public static IncidentStatus fromString(String value) {
			for (IncidentStatus status : values()) {
				if (status.value.equalsIgnoreCase(value)) {
					return status;
				}
			}
			return IncidentStatusOpen;
		}
	}

	public enum PostableType {
		/**
		 * The values are capitalised, but matching ignores case, so "camera" also gives
		 * PostableTypeCamera.
		 */
		PostableTypeProperty("Property"),
		PostableTypeCamera("Camera");

		private final String value;

		PostableType(String value) {
			this.value = value;
		}

		/**
		 * Unknown or null strings give null.
		 */
		public static PostableType fromString(String value) {
			for (PostableType type : values()) {
				if (type.value.equalsIgnoreCase(value)) {
					return type;
				}
			}
			// Unlike IncidentStatus there is no default here, so an unknown type leaves
			// postableType null.
			return null;
		}
	}

	private int id;
	private String subject;
	private String sender;
	private String body;
	private Date createdAt;
	private Date updatedAt;
	private int createdById;
	private String latitude;
	private String longitude;
	private String attachmentURL;
	private IncidentStatus status;
	/**
	 * postableId is read together with postableType: the same number names a property or a camera
	 * depending on the type.
	 */
	private int postableId;
	private PostableType postableType;
	private Property property;
	/**
	 * comments is null until setComments is called.
	 */
	private ArrayList<Comment> comments;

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

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setCreatedById(int createdById) {
		this.createdById = createdById;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAttachmentURL() {
		return attachmentURL;
	}

	public void setAttachmentURL(String attachmentURL) {
		this.attachmentURL = attachmentURL;
	}

	public void setStatus(IncidentStatus status) {
		this.status = status;
	}

	public void setPostableId(int postableId) {
		this.postableId = postableId;
	}

	public void setPostableType(PostableType postableType) {
		this.postableType = postableType;
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
}
