/*
 * Turns text into its MD5 digest written as 32 hex characters.
 */
package com.belvovik.until;

import java.security.MessageDigest;

public class Md5Util {

	/** Lower-case hex MD5 of the UTF-8 bytes of str. */
	public static String getEncoderByMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives the unsigned value, so a byte of -1 prints as ff rather than as a
				// sign-extended number.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
