/*
 * Encrypts a password string with AES and returns the result as Base64 text.
 */
package com.belvovik.until;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Tool {

	/**
	 * AES (ECB, PKCS5 padding) of pwd under the 16-byte key Constant.ENCRYPT_KEY, as Base64. The
	 * same input always gives the same output, so a stored value can be sent again.
	 */
	public static String getAESPwd(String pwd) {
		try {
			// The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws, and that failure
			// surfaces as IllegalStateException.
			byte[] key = Constant.ENCRYPT_KEY.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			// NO_WRAP keeps the Base64 on one line, with no newline inside the value.
			return Base64.encodeToString(cipher.doFinal(pwd.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
