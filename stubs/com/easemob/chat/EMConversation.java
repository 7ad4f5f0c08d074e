// Stand-in for the Easemob chat SDK: one conversation, its messages kept in memory, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public synchronized void addMessage(EMMessage message) {
		if (find(message.getMsgId()) == null)
			messages.add(message);
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getMessage(int position) {
		return messages.get(position);
	}

	/** Up to pageSize messages just before startMsgId (the newest ones when it is null or unknown), oldest first. */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = messages.indexOf(find(startMsgId));
		if (end < 0)
			end = messages.size();
		return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - pageSize), end));
	}

	synchronized EMMessage find(String msgId) {
		for (EMMessage m : messages)
			if (msgId != null && msgId.equals(m.getMsgId()))
				return m;
		return null;
	}
}
