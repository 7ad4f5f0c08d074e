/*
 * One question record: issue, answer, status, evaluation, dates and image URLs, all strings.
 */
package com.dorraria.te.http.bean;

public class Question {

	public String answer;
	public String status;
	public String issue;
	public String questionId;
	public String evaluate;
	
	public String createdTime;
	public String date;
	public String imageUrl;
	public String thumbUrl;

}
