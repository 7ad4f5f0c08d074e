/*
 * Checks a password against a fixed rule on its length and characters.
 */
package com.dorraria.te.utils;

public class Utils {

	private Utils() {
	}

	/** 密码长度为6-16位字母或数字 */
	public static boolean validatePwd(String pwd) {
		return pwd.matches("[A-Za-z0-9]{6,16}");
	}
}
