// Stand-in for the Easemob chat SDK: chat options; the in-process service posts no notifications, so they are only taken.
package com.easemob.chat;

public class EMChatOptions {
	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setNotificationEnable(boolean value) {
	}

	public void setNoticeBySound(boolean value) {
	}

	public void setNoticedByVibrate(boolean value) {
	}

	public void setUseSpeaker(boolean value) {
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
	}
}
