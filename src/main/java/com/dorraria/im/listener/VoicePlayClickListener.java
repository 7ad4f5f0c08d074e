/*
 * Plays one voice message per click and keeps at most one playing across the app through two
 * static fields, isPlaying and currentPlayListener. A click first stops whatever is playing; if
 * that was this same message, the click ends there. Otherwise playback starts from the local file
 * or the remote URL. stopPlayVoice ends playback on completion, on a "stopMediaPlayer" broadcast,
 * or on a click on another message. It resets the icon, clears ChatActivity.playMsgId and redraws
 * the adapter.
 */
package com.dorraria.im.listener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.dorraria.im.ChatActivity;
import com.dorraria.te.R;

import java.io.File;
import java.io.IOException;

/**
 * 点击播放语音消息，再次点击停止
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/**
	 * Set by playVoice and cleared by stopPlayVoice; ChatActivity reads it to stop playback before
	 * recording and on destroy.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;

	private EMMessage message;
	private VoiceMessageBody voiceBody;
	private ImageView voiceIconView;
	private ImageView iv_read_status;
	private BaseAdapter adapter;
	private Activity activity;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable voiceAnimation;
	// ChatHistoryActivity 退出或按 home 键时发送 "stopMediaPlayer"，停止播放
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopPlayVoice();
		}
	};

	public VoicePlayClickListener(EMMessage message, ImageView v, ImageView iv_read_status, BaseAdapter adapter, Activity activity, String username) {
		this.message = message;
		this.voiceBody = (VoiceMessageBody) message.getBody();
		this.voiceIconView = v;
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// Checked before stopping, because stopPlayVoice clears playMsgId.
			boolean same = message.getMsgId().equals(ChatActivity.playMsgId);
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		// Playback falls back to the remote URL when there is no local path or the file is absent.
		String path = voiceBody.getLocalUrl();
		// 还没下载到本地时直接播放远程地址
		playVoice(path != null && new File(path).exists() ? path : voiceBody.getRemoteUrl());
	}

	/**
	 * Playback is asynchronous: prepareAsync returns at once and the prepared callback starts the
	 * player.
	 */
	public void playVoice(String path) {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		}
		// The shared state is set as soon as preparation is queued, before any sound actually
		// starts.
		isPlaying = true;
		currentPlayListener = this;
		ChatActivity.playMsgId = message.getMsgId();
		// Registered on the application context each time playback begins. stopPlayVoice
		// unregisters it, and its null check on mediaPlayer keeps that to once per registration.
		activity.getApplicationContext().registerReceiver(stopReceiver, new IntentFilter("stopMediaPlayer"));
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.anim.voice_from_icon : R.anim.voice_to_icon);
		// The animated resource set above yields an AnimationDrawable that runs until
		// stopPlayVoice.
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
		if (message.direct == EMMessage.Direct.RECEIVE) {
			// 收到的语音：标记已听并发送已读回执
			if (!message.isListened()) {
				message.setListened(true);
				if (iv_read_status != null) {
					iv_read_status.setVisibility(View.INVISIBLE);
				}
			}
			// The read receipt is sent once. isAcked stays false if sending throws, so a later
			// play tries again.
			if (!message.isAcked) {
				try {
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void stopPlayVoice() {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.release();
		mediaPlayer = null;
		activity.getApplicationContext().unregisterReceiver(stopReceiver);
		voiceAnimation.stop();
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
		isPlaying = false;
		ChatActivity.playMsgId = null;
		// Redraws the rows so they reflect the cleared playMsgId.
		adapter.notifyDataSetChanged();
	}
}
