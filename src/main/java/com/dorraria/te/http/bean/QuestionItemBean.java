/*
 * Detailed question record with scene, language, voice, image, share and session fields. It
 * implements Serializable and every field is a String, so whole instances serialize with no extra
 * work.
 */
package com.dorraria.te.http.bean;

import java.io.Serializable;

public class QuestionItemBean implements Serializable{
	 
    public String date;
    public String createdTime;
	public String serviceLan;
	public String sceneId;
	
	public String status;
	public String issue;
	public String trIMId;
	public String length;
	public String voiceUrl;
	
	public String thumbUrl;
	public String imageUrl;
	public String address;
	public String type;
	public String answer;
	public String standardUrl;
	public String evaluate;
	
	public String welcomeUrl;
	public String questionId;
	public String shareUrl;
	public String lastMsgId;
	public String sessionId;
}
