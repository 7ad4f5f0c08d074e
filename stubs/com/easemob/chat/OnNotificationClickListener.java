// Stand-in for the Easemob chat SDK: builds the intent opened from a message notification.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
