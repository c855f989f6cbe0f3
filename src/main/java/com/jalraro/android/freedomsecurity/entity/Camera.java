/*
 * Holds a camera's details as plain fields and lazily builds a CameraControl from its camera
 * number and server url.
 */
package com.jalraro.android.freedomsecurity.entity;

import com.jalraro.android.freedomsecurity.camera.video.CameraControl;

/**
 * A camera of a property, reached through its server url and its number on that server.
 */
public class Camera {

	private int id;
	private String name;
	private String url;
	private int cameraNumber;
	private String locationDescription;
	private String latitude;
	private String longitude;
	/**
	 * Made on first use and kept, so the clock difference it measures stays with the camera.
	 */
	private transient CameraControl control;

	public CameraControl getControl() {
		if (control == null) {
			// The control captures the number and url current at the first call. Later setUrl or
			// setCameraNumber calls do not rebuild it, so set both before the first getControl.
			control = new CameraControl(getCameraNumber(), getUrl());
		}
		return control;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCameraNumber() {
		return cameraNumber;
	}

	public void setCameraNumber(int cameraNumber) {
		this.cameraNumber = cameraNumber;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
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
}
