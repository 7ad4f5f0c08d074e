/*
 * Holds an interpreter's ids, photo, fav, nickname and help count as strings.
 */
package com.dorraria.te.http.bean;

public class Interpreter {
	public String trId;
	public String trIMId;
	public String photo;
	public String fav;
	public String nickName;
	public String helpCount;

}
