// Stand-in for the Easemob chat SDK: base of the message bodies, each parcelable with the message.
package com.easemob.chat;

import android.os.Parcelable;

public abstract class MessageBody implements Parcelable {
	public int describeContents() {
		return 0;
	}
}
