/*
 * Computes six-digit one-time codes from a seed: hotp runs HMAC-SHA1 over the 8-byte big-endian
 * counter and truncates it, and totp passes hotp the number of whole step-second periods since the
 * epoch.
 */
package com.ixreza;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Test helper: HOTP codes as RFC 4226 defines them (six digits), and TOTP as RFC 6238. */
public final class Otp {
	private Otp() {
	}

	public static String hotp(byte[] seed, long counter) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(seed, "HmacSHA1"));
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		// The low four bits of the last byte choose where four bytes are read; masking with 0x7F
		// drops the sign bit.
		int o = h[h.length - 1] & 0xF;
		int bin = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
		return String.format("%06d", bin % 1000000);
	}

	public static String totp(byte[] seed, int step) throws Exception {
		return hotp(seed, System.currentTimeMillis() / 1000 / step);
	}
}
