/*
 * Checks whether a whole string matches the platform's email address pattern.
 */
package com.lorletec.jfk.util;

import android.util.Patterns;

/**
 * 格式校验工具类
 */
public class ValidateUtil {

	private ValidateUtil() {
	}

	public static boolean validateEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
