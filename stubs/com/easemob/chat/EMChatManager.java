// Stand-in for the Easemob chat SDK: the chat service, in process. Login with an account's password connects at once;
// conversations live in memory.
// What the other side sends reaches the app as broadcasts of the two actions below, which a run or test sends.
// A sent file is uploaded: kept as a copy in the service's folder, which the body's remote url names.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	static volatile EMChatManager instance = new EMChatManager();
	/** The service's accounts and their passwords, which the app's backend registers. */
	private static final Map<String, String> accounts = new HashMap<String, String>();
	private final EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> listeners = new ArrayList<EMConnectionListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private volatile boolean connected;
	/** Where the service keeps the files that are sent to it; EMChat.init names it. */
	File files = new File(System.getProperty("java.io.tmpdir"), "chat-service");
	String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		listeners.remove(listener);
	}

	/** Broadcast of a command message; the intent carries the EMMessage as the parcelable extra "message". */
	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	/** Broadcast of a new chat message; the intent carries the extras "msgid" and "from". */
	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public static void addAccount(String username, String password) {
		synchronized (accounts) {
			accounts.put(username, password);
		}
	}

	public void login(String username, String password, EMCallBack callback) {
		synchronized (accounts) {
			if (password == null || !password.equals(accounts.get(username))) {
				callback.onError(-1, "wrong username or password");
				return;
			}
		}
		List<EMConnectionListener> current;
		synchronized (this) {
			currentUser = username;
			connected = true;
			current = new ArrayList<EMConnectionListener>(listeners);
		}
		callback.onSuccess();
		for (EMConnectionListener l : current)
			l.onConnected();
	}

	public synchronized void logout() {
		connected = false;
		currentUser = null;
	}

	/** The chat service drops the connection with this error (-1014: the account logged in elsewhere), as its listeners hear. */
	public void disconnect(int error) {
		List<EMConnectionListener> current;
		synchronized (this) {
			connected = false;
			current = new ArrayList<EMConnectionListener>(listeners);
		}
		for (EMConnectionListener l : current)
			l.onDisconnected(error);
	}

	public boolean isConnected() {
		return connected;
	}

	public void loadAllConversations() {
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation();
			conversations.put(username, c);
		}
		return c;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation c : conversations.values()) {
			EMMessage m = c.find(msgId);
			if (m != null)
				return m;
		}
		return null;
	}

	public void ackMessageRead(String username, String msgId) throws EaseMobException {
		EMMessage m = getConversation(username).find(msgId);
		if (m != null)
			m.isAcked = true;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (message.getBody() instanceof FileMessageBody) {
			FileMessageBody body = (FileMessageBody) message.getBody();
			File upload = new File(files, message.getMsgId() + "_" + body.getFileName());
			try {
				files.mkdirs();
				Files.copy(new File(body.getLocalUrl()).toPath(), upload.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				message.status = EMMessage.Status.FAIL;
				callback.onError(-1, e.toString());
				return;
			}
			body.setRemoteUrl(upload.toURI().toString());
		}
		getConversation(message.getTo()).addMessage(message);
		message.progress = 100;
		message.status = EMMessage.Status.SUCCESS;
		callback.onSuccess();
	}
}
