/*
 * Holds five strings: translation, from, to, errorcode and msg, each null until set.
 */
package com.dorraria.te.http.bean;

public class GoogleLanguageBean {

	public String translation;
	public String from;
	public String to;
	public String errorcode;
	public String msg;
}
