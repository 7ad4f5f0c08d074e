/*
 * Plays one audio URL at a time. Creating an instance stops whichever instance the static
 * currentMediaPlayer tracks, tells the listener playback is starting, and begins an asynchronous
 * prepare that starts playback when ready. Completion and stopPlayVoice each release the player,
 * notify the listener with the key map, clear that map, and reset the static isPlaying flag.
 */
package com.dorraria.te.ui.main;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.IOException;
import java.util.Map;

/**
 * 语音播放
 *
 */
public class MediaPlayerUtils {
	
	public static boolean isPlaying = false;//播放状态
	private MediaPlayer mediaPlayer;
	public static MediaPlayerUtils currentMediaPlayer = null;
	private MediaPlayerVoiceListener mediaPlayerVoiceListener;
	private Map<String, Object> mapResObj;//传关键字
	/**
	 * Constructor
	 * @param url
	 */
	public MediaPlayerUtils(String url, Map<String, Object> mapRes, MediaPlayerVoiceListener listener) {
		this.mediaPlayerVoiceListener = listener;
		this.mapResObj = mapRes;
		// For example, if A is playing when B is created, A's listener gets stopPlayVoiceDo before
		// B's listener gets startPlayVoiceDo.
		if (isPlaying) {
			currentMediaPlayer.stopPlayVoice();//先停止之前的音频播放
		}
		
		if(this.mediaPlayerVoiceListener != null) {
			this.mediaPlayerVoiceListener.startPlayVoiceDo(mapResObj);
		}
		
		mediaPlayer = new MediaPlayer();
		try {
			
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//播放的类型是music
			mediaPlayer.setDataSource(url);
			
			mediaPlayer.prepareAsync();
			
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
			
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {//播放完成后释放资源
					if(mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					
					if(mediaPlayerVoiceListener != null) {//设置了接口监听播放状态
						mediaPlayerVoiceListener.completionPlayVoiceDo(mapResObj);
						// The listener is cleared after notifying, so a later stopPlayVoice on
						// this instance does not also report a stop.
						mediaPlayerVoiceListener = null;
					}
					
					if(mapResObj != null) {
						mapResObj.clear();
						mapResObj = null;
					}
					
					isPlaying = false;
				}
			});
			
			// Set only when setup did not throw; on IOException the catch below leaves both fields
			// cleared or unchanged.
			isPlaying = true;
			currentMediaPlayer = this;
			
		} catch (IOException e) {
			e.printStackTrace();
			// Releases the player and sends the listener stopPlayVoiceDo instead of a completion.
			stopPlayVoice(); // 释放播放器，并告诉监听者已停止
		}
	}
	
	/**
	 * 停止语音播放
	 */
	public void stopPlayVoice(){
		
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		if(mediaPlayerVoiceListener != null) {
			mediaPlayerVoiceListener.stopPlayVoiceDo(mapResObj);
			mediaPlayerVoiceListener = null;
		}
		
		if(mapResObj != null) {
			mapResObj.clear();
			mapResObj = null;
		}
		
		isPlaying = false;
	}
	
	public interface MediaPlayerVoiceListener{
		void startPlayVoiceDo(Map<String, Object> mapRes);
		void stopPlayVoiceDo(Map<String, Object> mapRes);
		void completionPlayVoiceDo(Map<String, Object> mapRes);
	}
}
