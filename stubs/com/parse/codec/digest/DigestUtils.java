// Stand-in for com.parse.codec.digest.DigestUtils (the Parse SDK's copy of a digest helper, not
// shipped). sha256Hex hands on to java.security.MessageDigest.
package com.parse.codec.digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {
	private DigestUtils() {}

	/** SHA-256 of the UTF-8 bytes of data, as 64 lower-case hex digits. */
	public static String sha256Hex(String data) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
