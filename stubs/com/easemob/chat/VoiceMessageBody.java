// Stand-in for the Easemob chat SDK: a voice body with its length in seconds.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	public VoiceMessageBody(File file, int length) {
		super(file);
		this.length = length;
	}

	private VoiceMessageBody(Parcel in) {
		super(in);
		length = in.readInt();
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(length);
	}

	public int getLength() {
		return length;
	}

	public static final Parcelable.Creator<VoiceMessageBody> CREATOR = new Parcelable.Creator<VoiceMessageBody>() {
		public VoiceMessageBody createFromParcel(Parcel in) {
			return new VoiceMessageBody(in);
		}

		public VoiceMessageBody[] newArray(int size) {
			return new VoiceMessageBody[size];
		}
	};
}
