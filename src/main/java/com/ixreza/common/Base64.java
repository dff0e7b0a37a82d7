package com.ixreza.common;

/**
 * Base64 decoding for the provider's configuration values, handed on to java.util.Base64.
 */
public final class Base64 {
	private Base64() {
	}

	/**
	 * Decodes standard Base64 text; invalid input throws IllegalArgumentException.
	 */
	public static byte[] decode(String pstrData) {
		return java.util.Base64.getDecoder().decode(pstrData);
	}
}
