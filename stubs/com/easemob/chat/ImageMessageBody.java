// Stand-in for the Easemob chat SDK: a picture body with its thumbnail.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	private String thumbnailUrl, thumbnailSecret;

	public ImageMessageBody() {
	}

	public ImageMessageBody(File file) {
		super(file);
	}

	private ImageMessageBody(Parcel in) {
		super(in);
		thumbnailUrl = in.readString();
		thumbnailSecret = in.readString();
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(thumbnailUrl);
		out.writeString(thumbnailSecret);
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setThumbnailSecret(String thumbnailSecret) {
		this.thumbnailSecret = thumbnailSecret;
	}

	public static final Parcelable.Creator<ImageMessageBody> CREATOR = new Parcelable.Creator<ImageMessageBody>() {
		public ImageMessageBody createFromParcel(Parcel in) {
			return new ImageMessageBody(in);
		}

		public ImageMessageBody[] newArray(int size) {
			return new ImageMessageBody[size];
		}
	};
}
