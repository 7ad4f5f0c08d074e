/*
 * One language entry pairing langId with langName, both strings.
 */
package com.dorraria.te.http.bean;

public class LanguageBean {
	public String langId;
	public String langName;
}
