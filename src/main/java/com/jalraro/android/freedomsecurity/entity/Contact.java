/*
 * Holds a recipient's display name and the user ids that an alert to it is sent to. The name is
 * only read through toString.
 */
package com.jalraro.android.freedomsecurity.entity;

import java.util.ArrayList;

/**
 * An alert recipient: a single user, or a property role standing for all its users.
 */
public class Contact {

	private String name;
	private ArrayList<Integer> userIds;

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Integer> getUserIds() {
		return userIds;
	}

	public void setUserIds(ArrayList<Integer> userIds) {
		this.userIds = userIds;
	}

	/**
	 * The name, as the recipient field's drop-down shows it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
