/*
 * Describes one queued offline action as a flat set of fields, where actionType says which call to
 * replay and which ids, texts, location and recipients matter. The no-argument constructor and
 * plain fields let Gson write and read it back by reflection. toString prints every field.
 */
package com.jalraro.android.freedomsecurity.entity;

import java.util.ArrayList;

/**
 * An action saved while offline, to be sent later. Stored as JSON through Gson, so it holds plain
 * fields only; each type uses the fields its API call needs.
 */
public class StoredAction {

	/**
	 * Gson stores these by constant name by default. Renaming a constant leaves earlier stored
	 * actions with a null type when they are read back.
	 */
	public enum StoredActionType {
		AlertActionType,
		CameraIncidentActionType,
		IncidentActionType,
		DistressActionType,
		StopCheckActionType,
		StopCheckWithPhotoActionType
	}

	private StoredActionType actionType;
	/**
	 * Ids that a type does not use keep the int default 0, so 0 cannot be told apart from an unset
	 * id.
	 */
	private int propertyId;
	private int cameraId;
	private int tourId;
	private int stopId;
	private String uid;
	private String subject;
	private String body;
	/**
	 * Only the path string is stored, not the file's bytes.
	 */
	private String attachmentPath;
	private String latitude;
	private String longitude;
	/**
	 * recipients is null unless setRecipients is called.
	 */
	private ArrayList<Integer> recipients;

	public StoredAction() {
	}

	public StoredActionType getActionType() {
		return actionType;
	}

	public void setActionType(StoredActionType actionType) {
		this.actionType = actionType;
	}

	public int getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(int propertyId) {
		this.propertyId = propertyId;
	}

	public int getCameraId() {
		return cameraId;
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public int getTourId() {
		return tourId;
	}

	public void setTourId(int tourId) {
		this.tourId = tourId;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public ArrayList<Integer> getRecipients() {
		return recipients;
	}

	public void setRecipients(ArrayList<Integer> recipients) {
		this.recipients = recipients;
	}

	@Override
	public String toString() {
		// Every field is printed, body and location included.
		return "StoredAction [actionType=" + actionType + ", propertyId=" + propertyId
				+ ", cameraId=" + cameraId + ", tourId=" + tourId + ", stopId=" + stopId
				+ ", uid=" + uid + ", subject=" + subject + ", body=" + body
				+ ", attachmentPath=" + attachmentPath + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", recipients=" + recipients + "]";
	}
}
