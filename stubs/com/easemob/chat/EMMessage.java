// Stand-in for the Easemob chat SDK: a chat message with one body and string/boolean/int attributes; parcelable for broadcasts.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.UUID;

public class EMMessage implements Parcelable {
	public enum Type { TXT, IMAGE, LOCATION, VOICE, VIDEO, FILE }

	public enum Direct { SEND, RECEIVE }

	public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

	public enum ChatType { Chat, GroupChat }

	public Status status = Status.CREATE;
	public Direct direct = Direct.SEND;
	public boolean isAcked;
	public boolean isDelivered;
	public int progress;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
	private String from, to;
	private boolean listened;
	private MessageBody body;
	private HashMap<String, Object> attributes = new HashMap<String, Object>();

	public EMMessage() {
	}

	/** A message from the logged-in user, sent when EMChatManager.sendMessage is called. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage();
		m.type = type;
		m.from = EMChatManager.getInstance().currentUser;
		return m;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public boolean isListened() {
		return listened;
	}

	public void setListened(boolean listened) {
		this.listened = listened;
	}

	public void setAcked(boolean acked) {
		isAcked = acked;
	}

	public void setDelivered(boolean delivered) {
		isDelivered = delivered;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		Object value = attributes.get(name);
		if (value == null)
			throw new EaseMobException("attribute " + name + " not found");
		return value.toString();
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = attributes.get(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(status);
		out.writeSerializable(direct);
		out.writeInt(isAcked ? 1 : 0);
		out.writeInt(isDelivered ? 1 : 0);
		out.writeInt(progress);
		out.writeSerializable(type);
		out.writeSerializable(chatType);
		out.writeString(msgId);
		out.writeLong(msgTime);
		out.writeString(from);
		out.writeString(to);
		out.writeInt(listened ? 1 : 0);
		out.writeParcelable(body, flags);
		out.writeMap(attributes);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		public EMMessage createFromParcel(Parcel in) {
			EMMessage m = new EMMessage();
			m.status = (Status) in.readSerializable();
			m.direct = (Direct) in.readSerializable();
			m.isAcked = in.readInt() != 0;
			m.isDelivered = in.readInt() != 0;
			m.progress = in.readInt();
			m.type = (Type) in.readSerializable();
			m.chatType = (ChatType) in.readSerializable();
			m.msgId = in.readString();
			m.msgTime = in.readLong();
			m.from = in.readString();
			m.to = in.readString();
			m.listened = in.readInt() != 0;
			m.body = in.readParcelable(EMMessage.class.getClassLoader());
			in.readMap(m.attributes, EMMessage.class.getClassLoader());
			return m;
		}

		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
