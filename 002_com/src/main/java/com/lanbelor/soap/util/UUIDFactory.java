/*
 * Shares one factory instance that wraps a fresh random java.util.UUID in the package's UUID type
 * on each call.
 */
package com.lanbelor.soap.util;

/**
 * Hands out new random UUIDs.
 */
public class UUIDFactory {

	private static final UUIDFactory instance = new UUIDFactory();

	public static UUIDFactory getInstance() {
		return instance;
	}

	public UUID newUUID() {
		return new UUID(java.util.UUID.randomUUID());
	}

}
