/*
 * Holds a guard tour stop's fields: its tour id, route order, state, optional photo URL and scan
 * time. The state is parsed by StopState.fromString.
 */
package com.jalraro.android.freedomsecurity.entity;

import java.util.Date;

/**
 * A stop of a guard tour. scanned is the time it was checked, or null.
 */
public class Stop {

	public enum StopState {
		StopStatePending("pending", "Pending"),
		StopStateChecked("checked", "Checked");

		private final String value;
		private final String text;

		/**
		 * value is the server's string and text is the label. fromString matches value ignoring
		 * case, so "CHECKED" gives StopStateChecked, and anything else, null included, gives
		 * StopStatePending.
		 */
		StopState(String value, String text) {
			this.value = value;
			this.text = text;
		}

		/**
		 * The text a row shows for this state.
		 */
		public String getText() {
			return text;
		}

		/**
		 * Unknown or null strings give StopStatePending.
		 */
		public static StopState fromString(String value) {
			for (StopState state : values()) {
				if (state.value.equalsIgnoreCase(value)) {
					return state;
				}
			}
			return StopStatePending;
		}
	}

	private int id;
	private int guardTourId;
	private String name;
	private String locationDescription;
	/**
	 * routeOrder can only be set here; this class never uses it to order stops.
	 */
	private int routeOrder;
	private StopState state;
	private String photoURL;
	private Date scanned;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGuardTourId() {
		return guardTourId;
	}

	public void setGuardTourId(int guardTourId) {
		this.guardTourId = guardTourId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	public void setRouteOrder(int routeOrder) {
		this.routeOrder = routeOrder;
	}

	public StopState getState() {
		return state;
	}

	public void setState(StopState state) {
		this.state = state;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public Date getScanned() {
		return scanned;
	}

	public void setScanned(Date scanned) {
		this.scanned = scanned;
	}
}
