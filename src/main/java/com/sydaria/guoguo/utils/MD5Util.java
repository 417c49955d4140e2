package com.sydaria.guoguo.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests: passwords are sent as getMD5(password), and a payload that comes with a random key
 * "rdk" and its digest "m5" is trusted only when checkMd5(rdk, m5) holds.
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** The MD5 of the UTF-8 bytes of str as 32 lower-case hex digits. */
	public static String getMD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			char[] out = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** True when m5 is the MD5 of rdk (getMD5(rdk)); false when either is missing. */
	public static boolean checkMd5(String rdk, String m5) {
		if (rdk == null || m5 == null) {
			return false;
		}
		return getMD5(rdk).equals(m5);
	}
}
