/*
 * One scene issue entry with an id and a name, both strings.
 */
package com.dorraria.te.http.bean;

public class SceneQuestionBean {

	public String id;
	public String name;

}
