/*
 * Holds a guard tour's fields and stops. The state is parsed from the server's string into
 * GuardTourState, which also supplies each state's display text.
 */
package com.jalraro.android.freedomsecurity.entity;

import java.util.ArrayList;

/**
 * A guard tour of a property and its stops.
 */
public class GuardTour {

	public enum GuardTourState {
		GuardTourStatePending("pending", "Pending"),
		GuardTourStateInProgress("in_progress", "In progress"),
		GuardTourStateCompleted("completed", "Completed");

		private final String value;
		private final String text;

		/**
		 * value is the server's spelling, for example "in_progress", and text is the display form,
		 * "In progress". fromString compares against value only, ignoring case.
		 */
		GuardTourState(String value, String text) {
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
		 * Unknown or null strings give GuardTourStatePending.
		 */
		public static GuardTourState fromString(String value) {
			for (GuardTourState state : values()) {
				if (state.value.equalsIgnoreCase(value)) {
					return state;
				}
			}
			return GuardTourStatePending;
		}
	}

	private int id;
	private String name;
	private String description;
	private GuardTourState state;
	/**
	 * Holds the stops exactly as set; no ordering is applied here, and the field is null until
	 * setStops is called.
	 */
	private ArrayList<Stop> stops;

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

	public void setDescription(String description) {
		this.description = description;
	}

	public GuardTourState getState() {
		return state;
	}

	public void setState(GuardTourState state) {
		this.state = state;
	}

	public ArrayList<Stop> getStops() {
		return stops;
	}

	public void setStops(ArrayList<Stop> stops) {
		this.stops = stops;
	}
}
