/*
 * Interpreter details plus a sessionId: the six Interpreter fields with one more.
 */
package com.dorraria.te.http.bean;

public class NotificationBean {
	public String trId;
	public String trIMId;
	public String photo;
	public String fav;
	public String helpCount;
	public String nickName;
	public String sessionId;
}
