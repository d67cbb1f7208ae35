/*
 * Converts strings to and from Base64 text; decoding is tried only on input that matches a strict
 * padded Base64 pattern, and any other input comes back unchanged.
 */
package com.jaldania.buyerapp.util;

import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Pattern;

public class Base64Util {

	public static String encode(String str) {
		String result = "";
		try {
			if (TextUtils.isEmpty(str)) {
				return "";
			}
			// getBytes uses the platform default charset, and decode builds its String with that
			// charset too.
			result = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
			result = result.replaceAll("\n", "");
			result = result.replaceAll("\r", "");
		} catch (Exception e) {
		}
		return result;
	}

	public static String decode(String base64) {
		try {
			if (TextUtils.isEmpty(base64)) {
				// Null or empty input returns a fixed error message, not an empty string.
				return "解密错误";
			} else if (isBase64(base64)) {
				return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
			} else {
				return base64;
			}
		} catch (Exception e) {
			return base64;
		}
	}

	/**
	 * The length must be a multiple of four, with at most two trailing '='; for example "YWJj"
	 * matches but "YWJ" does not.
	 */
	private static boolean isBase64(String str) {
		String base64Pattern =
				"^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
		return Pattern.matches(base64Pattern, str);
	}
}
