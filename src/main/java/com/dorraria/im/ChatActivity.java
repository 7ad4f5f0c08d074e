/*
 * Runs a one-to-one chat with an interpreter. onCreate works out the session id, question id and
 * peer id, copying them into PApplication first when the intent carries "isbreak". It then wraps
 * the chat SDK conversation in a MessageAdapter and registers two broadcast receivers. Text,
 * picture and voice input all end in sendMessage, which addresses and tags the message, appends it
 * to the conversation and refreshes the list. Ending the chat, from the end button or from the
 * close broadcast, opens CloseConnActivity for a result, and only a RESULT_OK from it returns to
 * the order list.
 */
package com.dorraria.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.VoiceRecorder;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.im.adapter.MessageAdapter;
import com.dorraria.im.listener.VoicePlayClickListener;
import com.dorraria.im.util.PasteEditText;
import com.dorraria.te.PApplication;
import com.dorraria.te.R;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.main.CloseConnActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;

import java.io.File;

/**
 * 即时译：与译员（trIMId）的聊天界面
 */
public class ChatActivity extends BaseActivity {
	/** 正在播放的语音消息id */
	public static String playMsgId;
	/** 聊天界面在前台时为 true，NotificationReceiver 据此通知译员结束 */
	public static boolean ISCHATING_RECEIVER = false;
	/**
	 * Chat type passed to both MessageAdapter constructors in onCreate.
	 */
	private static final int CHATTYPE_SINGLE = 1;
	/**
	 * Request code for CloseConnActivity; onActivityResult checks it first so it is told apart
	 * from the photo request codes.
	 */
	private static final int REQUEST_CODE_CLOSE_CONN = 10;
	/**
	 * Fourteen recording-level frames. micImageHandler uses msg.what as the index, so the values
	 * the VoiceRecorder sends must stay within 0 to 13.
	 */
	private static final int[] MIC_IMAGES = { R.drawable.record_animate_01, R.drawable.record_animate_02, R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05, R.drawable.record_animate_06, R.drawable.record_animate_07,
			R.drawable.record_animate_08, R.drawable.record_animate_09, R.drawable.record_animate_10, R.drawable.record_animate_11, R.drawable.record_animate_12, R.drawable.record_animate_13, R.drawable.record_animate_14 };

	/**
	 * Views are bound by these ids. Clicks on those marked onClickListener = true are handled in
	 * viewOnClickListener's switch on the view id.
	 */
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button leftButton;
	@JUIView(id = R.id.titlebar_title_tv)
	private TextView title;
	@JUIView(id = R.id.chat_list)
	private ListView listView;
	@JUIView(id = R.id.im_entrance_sendmessage)
	private PasteEditText sendmessageET;
	@JUIView(id = R.id.im_entrance_btn_send, onClickListener = true)
	private Button bSend;
	@JUIView(id = R.id.im_entrance_speak)
	private Button bPressToSpeak;
	@JUIView(id = R.id.im_entrance_btn_pic, onClickListener = true)
	private Button bPic;
	@JUIView(id = R.id.chat_btn_end, onClickListener = true)
	private Button bEnd;
	@JUIView(id = R.id.recording_container)
	private View recordingContainer;
	@JUIView(id = R.id.recording_hint)
	private TextView recordingHint;
	@JUIView(id = R.id.mic_image)
	private ImageView micImage;

	/**
	 * Peer id: the key of the conversation, the receipt of every outgoing message, and the filter
	 * for incoming-message broadcasts.
	 */
	private String toChatUsername;
	private String sessionId;
	private String questionId;
	private EMConversation conversation;
	private MessageAdapter adapter;
	private VoiceRecorder voiceRecorder;
	/**
	 * Built as a field while the activity is constructed on the main thread, so the recorder's
	 * level messages update micImage on the UI thread.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			micImage.setImageResource(MIC_IMAGES[msg.what]);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		title.setText(R.string.im_chat_title);
		PApplication app = getAppApplication();
		Intent intent = getIntent();
		// Only the presence of "isbreak" decides a resume; its boolean value is passed to
		// MessageAdapter separately.
		boolean resume = intent.hasExtra("isbreak");
		if (resume) {
			// 继续列表中未完成的即时译；关闭连接时 ConnectLogic 优先读取 PApplication 中的这几个值
			app.sessionId = intent.getStringExtra("sessionId");
			app.interpreter.trIMId = intent.getStringExtra("trIMId");
			app.id = intent.getStringExtra("questionId");
			// Loads stored conversations before getConversation below; the resuming adapter
			// receives that conversation's getAllMessages.
			EMChatManager.getInstance().loadAllConversations();
		}
		// Read after the resume branch, so these hold either the intent's values or whatever
		// PApplication already had.
		sessionId = app.sessionId;
		questionId = app.id;
		// 从通知栏进入时带 userId（消息发送者）
		toChatUsername = intent.hasExtra("userId") ? intent.getStringExtra("userId") : app.interpreter.trIMId;
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// A null photo becomes an empty string for the adapter.
		String userphotoStr = app.userBean.photo == null ? "" : app.userBean.photo;
		try {
			if (resume) {
				adapter = new MessageAdapter(this, toChatUsername, CHATTYPE_SINGLE, conversation, intent.getBooleanExtra("isbreak", false), sessionId, conversation.getAllMessages(), userphotoStr);
			} else {
				adapter = new MessageAdapter(this, toChatUsername, CHATTYPE_SINGLE, sessionId, conversation, userphotoStr);
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
			backToMain();
			return;
		}
		listView.setAdapter(adapter);
		// Scrolls to the newest message; refreshList repeats this after every change.
		listView.setSelection(adapter.getCount() - 1);
		voiceRecorder = new VoiceRecorder(micImageHandler);
		bPressToSpeak.setOnTouchListener(new PressToSpeakListen());
		// Both receivers stay registered until onDestroy.
		registerReceiver(newMessageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		registerReceiver(closeReceiver, new IntentFilter("closeactivity"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ISCHATING_RECEIVER = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ISCHATING_RECEIVER = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter == null) {
			return;
		}
		unregisterReceiver(newMessageReceiver);
		unregisterReceiver(closeReceiver);
		// Stops a voice message that is still playing so it does not outlive this screen.
		if (VoicePlayClickListener.isPlaying) {
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}

	/** 译员发来的消息 */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other senders are ignored; a missing "from" extra also fails this
			// check.
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				refreshList();
			}
		}
	};

	/** 译员结束了对话（NotificationReceiver 转发的推送），去评价 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "interpter" extra is passed unchanged to CloseConnActivity, with hasCloseConn
			// set to true.
			closeConn(true, intent.getStringExtra("interpter"));
		}
	};

	@Override
	public void viewOnClickListener(View v) {
		super.viewOnClickListener(v);
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			backToMain();
			break;
		case R.id.im_entrance_btn_send:
			String text = sendmessageET.getText().toString();
			// Blank or whitespace-only text is neither sent nor cleared from the input.
			if (!StringUtil.isEmptyWithTrim(text)) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.addBody(new TextMessageBody(text));
				sendMessage(message);
				sendmessageET.setText("");
			}
			break;
		case R.id.im_entrance_btn_pic:
			// The chosen picture comes back through onActivityResult under one of the two photo
			// request codes.
			doPickPhotoAction(false, getString(R.string.im_chat_pic));
			break;
		case R.id.chat_btn_end:
			closeConn(false, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled result is ignored, so backing out of CloseConnActivity leaves the chat
		// open.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_CLOSE_CONN) {
			backToMain();
		} else if (requestCode == TAKE_PHOTO_FROM_CAMERA_WITH_CROP_GET) {
			// A camera result carries no data to read; the path comes from the inherited filePath
			// field.
			sendPicture(filePath);
		} else if (requestCode == TAKE_PHOTO_FROM_GALLERY_WITH_CROP && data != null) {
			// A gallery result is a content URI. Its DATA column gives the file path, and only the
			// first row is used.
			Cursor cursor = getContentResolver().query(data.getData(), new String[] { ImageColumns.DATA }, null, null, null);
			if (cursor.moveToFirst()) {
				sendPicture(cursor.getString(0));
			}
			cursor.close();
		}
	}

	private void sendPicture(String path) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.addBody(new ImageMessageBody(new File(path)));
		sendMessage(message);
	}

	/** 加入会话并刷新，消息在 MessageAdapter 显示该行时发出 */
	private void sendMessage(EMMessage message) {
		// Every outgoing message carries the peer as receipt and the current sessionId as an
		// attribute before it joins the conversation.
		message.setReceipt(toChatUsername);
		message.setAttribute("sessionId", sessionId);
		conversation.addMessage(message);
		refreshList();
	}

	private void refreshList() {
		// Reloads the adapter, then scrolls to the last row so the new message is in view.
		adapter.refresh();
		listView.setSelection(adapter.getCount() - 1);
	}

	/** 结束对话并评价；hasCloseConn 为 true 表示译员已结束 */
	private void closeConn(boolean hasCloseConn, String interpter) {
		// Hands the session, peer and question ids to CloseConnActivity; its RESULT_OK comes back
		// under REQUEST_CODE_CLOSE_CONN.
		startActivityForResult(new Intent(this, CloseConnActivity.class).putExtra("hasCloseConn", hasCloseConn).putExtra("interpter", interpter)
				.putExtra("sessionId", sessionId).putExtra("trIMId", toChatUsername).putExtra("questionId", questionId), REQUEST_CODE_CLOSE_CONN);
	}

	private void backToMain() {
		// FLAG_ACTIVITY_CLEAR_TOP drops the activities stacked above an existing
		// OrderFormListActivity; this activity then finishes itself.
		startActivity(new Intent(this, OrderFormListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	/** 按住说话，上滑取消，松开发送 */
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Any voice playback is stopped before recording starts.
				if (VoicePlayClickListener.isPlaying) {
					VoicePlayClickListener.currentPlayListener.stopPlayVoice();
				}
				v.setPressed(true);
				recordingContainer.setVisibility(View.VISIBLE);
				recordingHint.setText(R.string.move_up_to_cancel);
				try {
					voiceRecorder.startRecording(null, toChatUsername, getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					recordingContainer.setVisibility(View.INVISIBLE);
					// Returning false on ACTION_DOWN means the button receives no further events
					// of this gesture, so no MOVE or UP follows a failed start.
					return false;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// A negative y means the finger is above the button's top edge, which is the
				// cancel zone.
				recordingHint.setText(event.getY() < 0 ? R.string.release_to_cancel : R.string.move_up_to_cancel);
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				// Releasing in the cancel zone discards the recording without sending anything.
				if (event.getY() < 0) {
					voiceRecorder.discardRecording();
					return true;
				}
				try {
					int length = voiceRecorder.stopRecoding();
					// A positive length sends a voice message. A length of -1011 is reported as
					// missing record permission, and any other value, such as 0, as a recording
					// that was too short.
					if (length > 0) {
						EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
						message.addBody(new VoiceMessageBody(new File(voiceRecorder.getVoiceFilePath()), length));
						sendMessage(message);
					} else if (length == -1011) {
						ToastUtil.showShort(ChatActivity.this, "无录音权限");
					} else {
						ToastUtil.showShort(ChatActivity.this, "录音时间太短");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			default:
				// Other actions, such as ACTION_CANCEL, hide the overlay and throw the recording
				// away.
				recordingContainer.setVisibility(View.INVISIBLE);
				voiceRecorder.discardRecording();
				return false;
			}
		}
	}
}
