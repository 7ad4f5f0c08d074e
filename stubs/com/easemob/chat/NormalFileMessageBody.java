// Stand-in for the Easemob chat SDK: a body holding any file, with its size (parcelable, not serializable).
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
	private final long fileSize;

	public NormalFileMessageBody(File file) {
		super(file);
		fileSize = file.length();
	}

	private NormalFileMessageBody(Parcel in) {
		super(in);
		fileSize = in.readLong();
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeLong(fileSize);
	}

	public long getFileSize() {
		return fileSize;
	}

	public static final Parcelable.Creator<NormalFileMessageBody> CREATOR = new Parcelable.Creator<NormalFileMessageBody>() {
		public NormalFileMessageBody createFromParcel(Parcel in) {
			return new NormalFileMessageBody(in);
		}

		public NormalFileMessageBody[] newArray(int size) {
			return new NormalFileMessageBody[size];
		}
	};
}
