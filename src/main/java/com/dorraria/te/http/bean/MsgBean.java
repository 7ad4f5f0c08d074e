/*
 * Flat chat message record, one per history entry, that ChatHistoryListResult.getEmMsmList turns
 * into an EMMessage. That method matches type, direct and status ignoring case, and takes the
 * text, file and URL details from body.
 */
package com.dorraria.te.http.bean;

import com.easemob.chat.EMMessage;

public class MsgBean {

	public String filename;
	public boolean acked;

	public EMMessage.ChatType chatType;
	public String direct;
	public boolean delivered;

	public Body body;
	public String ext;
	public String from;
	public int length;
	public boolean listened;
	public String msgId;
	public long msgTime;
	public String sessionId;
	public String status;
	public String to;
	public String type;
	public String url;

	public class Body {
		public String fileName;
		public String height;
		public String width;
		public String message;
		public String remoteUrl;
		public String localUrl;
		public String sendOriginalImage;
		public String thumbnailSecret;
		public String thumbnailUrl;
	}
}
