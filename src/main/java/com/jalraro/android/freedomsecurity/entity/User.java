/*
 * Holds the signed-in user's id, name, email and role, of which only the name is readable here.
 * Role.fromString maps the server's role string to a constant, or to null.
 */
package com.jalraro.android.freedomsecurity.entity;

/**
 * The signed-in user. The role is only set from the role-user info call; at login roles are kept
 * per property.
 */
public class User {

	public enum Role {
		RoleGuard("guard"),
		RoleManager("manager");

		private final String value;

		Role(String value) {
			this.value = value;
		}

		/**
		 * Unknown or null strings give null.
		 */
		public static Role fromString(String value) {
			for (Role role : values()) {
				if (role.value.equalsIgnoreCase(value)) {
					return role;
				}
			}
			// Returning null rather than a default means an unrecognised role reads the same as no
			// role.
			return null;
		}
	}

	private int id;
	private String name;
	private String email;
	private Role role;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRole(Role role) {
		this.role = role;
	}
}
