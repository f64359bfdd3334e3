package com.lanbelor.soap.util;

/**
 * A UUID whose toString gives the canonical 36-character form.
 */
public class UUID {

	private java.util.UUID uuid = null;

	UUID(java.util.UUID uuid) {
		this.uuid = uuid;
	}

	public String toString() {
		return uuid.toString();
	}

}
