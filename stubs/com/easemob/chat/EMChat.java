// Stand-in for the Easemob chat SDK: the SDK entry; init starts the in-process chat service (EMChatManager) afresh.
package com.easemob.chat;

import android.content.Context;

import java.io.File;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.instance = new EMChatManager();
		EMChatManager.instance.files = new File(context.getFilesDir(), "chat-service");
	}

	public void setAppInited() {
	}
}
