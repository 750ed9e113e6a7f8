/*
 * Null-tolerant helpers: parseNull maps null to "" or 0, isBlank treats null and whitespace-only
 * text alike, and the JSON readers fall back to "" or false. Both hash methods go through digest,
 * which turns the raw digest into lowercase hex.
 */
package com.selritra.coc.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

	public static String parseNull(String str) {
		return str == null ? "" : str;
	}

	public static int parseNull(Integer value) {
		return value == null ? 0 : value;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * A missing key or a JSON null gives "".
	 */
	public static String getJsonString(JSONObject json, String key) throws JSONException {
		// has is checked first because getString throws JSONException for a missing key.
		if (!json.has(key) || json.isNull(key)) {
			return "";
		}
		return json.getString(key);
	}

	/**
	 * A missing key or a JSON null gives false.
	 */
	public static Boolean getJsonBoolean(JSONObject json, String key) {
		return json.optBoolean(key, false);
	}

	public static String encodeByMD5(String str) {
		return digest("MD5", str.getBytes());
	}

	public static String getByteArraySHA1String(byte[] bytes) {
		return digest("SHA-1", bytes);
	}

	/**
	 * Each byte is formatted with %02x, which gives two hex digits even for negative bytes, so MD5
	 * yields 32 characters and SHA-1 yields 40; byte 0x0a gives "0a". A missing algorithm is
	 * rethrown unchecked.
	 */
	private static String digest(String algorithm, byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
