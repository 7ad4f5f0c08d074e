// Stand-in for the Easemob chat SDK: records an AMR voice file into the app's files/voice folder with MediaRecorder,
// sending the handler the sound level (0 to 13) as the message's what while it records.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	private final Handler handler;
	private volatile MediaRecorder recorder;
	private File file;
	private long startTime;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	public String startRecording(String appKey, String username, Context context) {
		discardRecording();
		File dir = new File(context.getFilesDir(), "voice");
		dir.mkdirs();
		file = new File(dir, username + System.currentTimeMillis() + ".amr");
		final MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(file.getAbsolutePath());
			r.prepare();
			r.start();
		} catch (Exception e) {
			Log.e("VoiceRecorder", "cannot record", e);
			r.release();
			return null;
		}
		recorder = r;
		startTime = SystemClock.elapsedRealtime();
		new Thread() {
			public void run() {
				try {
					while (recorder == r) {
						handler.sendEmptyMessage(Math.min(13, r.getMaxAmplitude() * 13 / 0x7FFF));
						Thread.sleep(100);
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return file.getAbsolutePath();
	}

	/** Seconds recorded, or -1011 when recording could not start (no permission to record). */
	public int stopRecoding() {
		if (recorder == null)
			return -1011;
		release();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	public void discardRecording() {
		if (recorder != null) {
			release();
			file.delete();
		}
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	private void release() {
		MediaRecorder r = recorder;
		recorder = null;
		try {
			r.stop();
		} catch (RuntimeException e) {
		}
		r.release();
	}
}
