// Stand-in for the Easemob chat SDK: a body holding a file, by its local path and remote url.
package com.easemob.chat;

import android.os.Parcel;

import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	private String fileName, localUrl, remoteUrl;
	EMCallBack downloadCallback;

	FileMessageBody() {
	}

	FileMessageBody(File file) {
		fileName = file.getName();
		localUrl = file.getAbsolutePath();
	}

	FileMessageBody(Parcel in) {
		fileName = in.readString();
		localUrl = in.readString();
		remoteUrl = in.readString();
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(fileName);
		out.writeString(localUrl);
		out.writeString(remoteUrl);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	/** Files of the in-process service need no access secret. */
	public String getSecret() {
		return null;
	}

	/** The in-process service keeps files local, so nothing is downloaded: the callback is only kept. */
	public void setDownloadCallback(EMCallBack callback) {
		downloadCallback = callback;
	}
}
