/*
 * Binds a list of chat messages to list rows, one row per message, using a received or a sent
 * layout by direction and showing text, image, voice or file content. getView inflates a row or
 * reuses one, caches its child views in a ViewHolder, sets read and delivery marks, and decides
 * whether to show a timestamp by comparing the message with the one before it. It then hands the
 * row to handleMessage for type-specific binding. Sending, downloads and upload progress run
 * through SDK callbacks and per-message Timers kept in the timers map. Every callback casts the
 * context to Activity to post back to the UI thread, so the context must be an Activity.
 */
package com.dorraria.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.easemob.util.EMLog;
import com.easemob.util.FileUtils;
import com.easemob.util.TextFormater;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.dorraria.im.ChatActivity;
import com.dorraria.im.ShowBigImageActivity;
import com.dorraria.im.ShowNormalFileActivity;
import com.dorraria.im.listener.VoicePlayClickListener;
import com.dorraria.im.task.LoadImageTask;
import com.dorraria.im.util.ImageCache;
import com.dorraria.im.util.ImageUtils;
import com.dorraria.im.util.SmileUtils;
import com.dorraria.te.R;
import com.dorraria.te.widge.RoundImageView;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter over a caller-owned message list; it starts sends itself when a sent message is bound
 * with a status it does not handle, so binding a row can have network side effects.
 */
public class ChatMessageAdapter extends BaseAdapter{
	private static final String TAG = "msg";
	public static final String IMAGE_DIR = "chat/image/";

	public static final String VOICE_DIR = "chat/audio/";
	public static final String VIDEO_DIR = "chat/video";
	/**
	 * Message attribute key; a received text message carrying it as true is never acked as read
	 * when its row is bound.
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";


	/**
	 * Kept by reference, not copied, so messages the caller adds to this list appear after the
	 * next notifyDataSetChanged.
	 */
	private List<EMMessage> messagesList;
	private Context context;
	/**
	 * Chat partner name, passed on to every VoicePlayClickListener this adapter creates.
	 */
	private String username;
	private Activity activity;

	/**
	 * One upload-progress Timer per message id. A cancelled Timer stays in the map, so containsKey
	 * remains true for that id. Hashtable synchronizes access, but every put and get shown here
	 * runs on the UI thread inside getView.
	 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	//发送者图像的路径
	private String userphotoStr = "";
	/**
	 * Stores the partner name, context, list and photo source. The context is later cast to
	 * Activity for runOnUiThread and for opening files, so passing a non-Activity context fails at
	 * the first such cast.
	 */
	public ChatMessageAdapter(Context  context, String  toChatUsername, List<EMMessage> messagesList,String userphotoStr) {
		this.username = toChatUsername;
		this.context = context;
		if(this.messagesList!=null && this.messagesList.size()>0) this.messagesList.clear();
		this.messagesList = messagesList;
		this.userphotoStr=userphotoStr;
	}

	@Override
	public int getCount() {
		// The row count follows the shared list directly, so the list must not change size between
		// a change and the notifyDataSetChanged that reports it.
		return messagesList.size();
	}


	@Override
	public EMMessage getItem(int position) {
		return messagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id; ids are not stable across inserts, which matters only if the
		// list view is told ids are stable.
		return position;
	}

	/**
	 * One holder per inflated row, shared by both layouts. Fields a layout lacks stay null:
	 * received rows have no headViewIvRound, stausIv, sendAckTv or sendDeliverTv, and sent rows
	 * have no headViewIv, readStatus or progressVoice. This is why getView null-checks the ack
	 * views before using them.
	 */
	public static class ViewHolder {
		ImageView headViewIv;
		RoundImageView headViewIvRound;
		TextView timestampTv;
		TextView titleTv;
		ImageView pictureIv;
		TextView percentageTv;
		ProgressBar progressBar;
		ProgressBar progressBar2;
		ImageView stausIv;
		ImageView voiceIv;
		ImageView fileImageView;
		TextView voiceLen;
		TextView fileNameTv;
		TextView fileSizeTv;
		TextView filedownloadStateTv;
		ImageView readStatus;
		LinearLayout loadingll;
		ProgressBar progressVoice;
		LinearLayout fileLl;
		TextView sendAckTv;
		TextView sendDeliverTv;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps type and direction to one of the twelve private constants at the end of the class.
		// For example, a received IMAGE message gives 5 and a sent FILE message gives 10. Any
		// other type returns IGNORE_ITEM_VIEW_TYPE, so its row is never recycled.
		EMMessage message = getItem(position);
		if (message.getType() == EMMessage.Type.TXT) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		} else if (message.getType() == EMMessage.Type.IMAGE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
		} else if (message.getType() == EMMessage.Type.LOCATION) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION: MESSAGE_TYPE_SENT_LOCATION;
		} else if (message.getType() == EMMessage.Type.VOICE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE: MESSAGE_TYPE_SENT_VOICE;
		} else if (message.getType() == EMMessage.Type.VIDEO) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO: MESSAGE_TYPE_SENT_VIDEO;
		} else if (message.getType() == EMMessage.Type.FILE) {
			return message.direct == EMMessage.Direct.RECEIVE?MESSAGE_TYPE_RECV_FILE:MESSAGE_TYPE_SENT_FILE;
		}
		return IGNORE_ITEM_VIEW_TYPE;// invalid
	}

	@Override
	public int getViewTypeCount() {
		// Must be greater than every value getItemViewType returns, which here are 0 to 11.
		return 14;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		ViewHolder holder = null;
		// A message with no type gets no view at all; nothing below runs for it.
		if (message.getType() == null) {
			return null;
		}

		EMMessage.ChatType chatType = message.getChatType();

		// Child views are looked up and visibilities fixed only when a row is inflated. The list
		// recycles a row only into a position with the same view type, so a reused convertView
		// already has the right layout and the right visible parts for this message's type and
		// direction.
		if (convertView == null) {
			holder = new ViewHolder();
			if (message.direct == EMMessage.Direct.RECEIVE) {
				// Inflating with a null parent means the row's root layout parameters from XML are
				// not applied against the list.
				convertView = LayoutInflater.from(context).inflate(R.layout.row_received_message, null);
				// 接收消息的视图
				holder.timestampTv = (TextView) convertView.findViewById(R.id.row_received_timestamp);
				holder.headViewIv = (ImageView) convertView.findViewById(R.id.row_received_userhead);
				holder.titleTv = (TextView) convertView.findViewById(R.id.row_received_chatcontent_title);
				holder.pictureIv = (ImageView) convertView.findViewById(R.id.row_received_chatcontent_picture);
				holder.progressBar2 = (ProgressBar) convertView.findViewById(R.id.row_received_chatcontent_progressBar);
				holder.loadingll = (LinearLayout)convertView.findViewById(R.id.row_received_chatcontent_loading);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_received_chatcontent_progressBar);
				holder.percentageTv = (TextView) convertView.findViewById(R.id.row_received_chatcontent_percentage);
				holder.voiceLen = (TextView) convertView.findViewById(R.id.row_received_voice_length);
				holder.progressVoice = (ProgressBar) convertView.findViewById(R.id.row_received_voice_sending);
				holder.readStatus = (ImageView) convertView.findViewById(R.id.row_received_voice_unread);
				holder.voiceIv = (ImageView) convertView.findViewById(R.id.row_received_chatcontent_voice);
				holder.fileImageView = (ImageView) convertView.findViewById(R.id.row_received_chatcontent_file);
				holder.fileNameTv = (TextView) convertView.findViewById(R.id.tv_file_name_received);
				holder.fileSizeTv = (TextView) convertView.findViewById(R.id.tv_file_size_received);
				holder.filedownloadStateTv = (TextView) convertView.findViewById(R.id.tv_file_state_received);
				holder.fileLl = (LinearLayout) convertView.findViewById(R.id.row_received_chatcontent_file_ll);
				// Each type shows only its own content views and hides the rest. VOICE hides
				// voiceLen here, so the length text set later in handleMessage stays hidden on
				// these rows.
				if (message.getType() == EMMessage.Type.TXT) {//接收到的是文本消息
					// 只显示文本视图
					holder.titleTv.setVisibility(View.VISIBLE);
					holder.pictureIv.setVisibility(View.GONE);
					holder.loadingll.setVisibility(View.GONE);
					holder.voiceIv.setVisibility(View.GONE);
					holder.fileNameTv.setVisibility(View.GONE);
					holder.fileLl.setVisibility(View.GONE);
					holder.fileImageView.setVisibility(View.GONE);
				} else if (message.getType() == EMMessage.Type.IMAGE) {//接收的是图片消息
					// 显示图片消息视图
					holder.titleTv.setVisibility(View.GONE);
					holder.pictureIv.setVisibility(View.VISIBLE);
					holder.loadingll.setVisibility(View.VISIBLE);
					holder.voiceIv.setVisibility(View.GONE);
					holder.fileNameTv.setVisibility(View.GONE);
					holder.fileLl.setVisibility(View.GONE);
					holder.fileImageView.setVisibility(View.GONE);
				}else if (message.getType() == EMMessage.Type.VOICE) {//接收的是语音消息
					// 显示语音消息视图
					holder.voiceLen.setVisibility(View.GONE);
					holder.voiceIv.setVisibility(View.VISIBLE);
					holder.titleTv.setVisibility(View.GONE);
					holder.pictureIv.setVisibility(View.GONE);
					holder.loadingll.setVisibility(View.GONE);
					holder.fileNameTv.setVisibility(View.GONE);
					holder.fileLl.setVisibility(View.GONE);
					holder.fileImageView.setVisibility(View.GONE);
				}else if (message.getType() == EMMessage.Type.FILE) {//接收的是文件消息
					// 显示文件消息视图
					holder.fileNameTv.setVisibility(View.VISIBLE);
					holder.fileLl.setVisibility(View.VISIBLE);
					holder.fileImageView.setVisibility(View.VISIBLE);
					holder.titleTv.setVisibility(View.GONE);
					holder.pictureIv.setVisibility(View.GONE);
					holder.loadingll.setVisibility(View.GONE);
					holder.voiceIv.setVisibility(View.GONE);
				}
			} else if (message.direct == EMMessage.Direct.SEND) {//发送者发送的消息
				// Sent rows start from the layout's default visibilities, and TXT keeps them
				// unchanged. Image, voice and file rows hide the title and spinner and show their
				// own views.
				convertView = LayoutInflater.from(context).inflate(R.layout.row_sent_message, null);
				// 发送消息的视图
				holder.timestampTv = (TextView) convertView.findViewById(R.id.row_sent_timestamp);
				holder.headViewIvRound = (RoundImageView) convertView.findViewById(R.id.row_sent_userhead);
				holder.titleTv = (TextView) convertView.findViewById(R.id.row_sent_chatcontent_title);
				holder.progressBar = (ProgressBar) convertView .findViewById(R.id.row_sent_sending_progress);
				holder.stausIv = (ImageView) convertView.findViewById(R.id.row_sent_status);
				holder.sendAckTv = (TextView) convertView.findViewById(R.id.row_sent_ack);
				holder.sendDeliverTv = (TextView) convertView.findViewById(R.id.row_sent_delivered);
				holder.pictureIv = ((ImageView) convertView.findViewById(R.id.row_sent_chatcontent_picture));
				holder.loadingll = (LinearLayout)convertView.findViewById(R.id.row_sent_chatcontent_loading);
				holder.progressBar2 = ((ProgressBar) convertView.findViewById(R.id.row_sent_chatcontent_progressBar));
				holder.percentageTv = (TextView) convertView.findViewById(R.id.row_sent_chatcontent_percentage);
				holder.voiceLen = (TextView) convertView.findViewById(R.id.row_sent_chatcontent_voice_length);
				holder.voiceIv = ((ImageView) convertView.findViewById(R.id.row_sent_chatcontent_voice));
				holder.fileImageView = (ImageView) convertView.findViewById(R.id.row_sent_chatcontent_file);
				holder.fileNameTv = (TextView) convertView.findViewById(R.id.tv_file_name);
				holder.fileSizeTv = (TextView) convertView.findViewById(R.id.tv_file_size);
				holder.filedownloadStateTv = (TextView) convertView.findViewById(R.id.tv_file_state);
				holder.fileLl = (LinearLayout) convertView.findViewById(R.id.row_sent_chatcontent_file_ll);
				// The head image is requested only when a row is inflated, so a recycled sent row
				// keeps the image it was given at inflation.
				if(!"".equalsIgnoreCase(userphotoStr)){
					JCall.loadImage(userphotoStr, holder.headViewIvRound, R.drawable.user_logo, R.drawable.user_logo);
				}

				if (message.getType() == EMMessage.Type.TXT) {//发送的是文本类型
					// 文本消息保持默认布局
				} else if (message.getType() == EMMessage.Type.IMAGE) {
					holder.titleTv.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.pictureIv.setVisibility(View.VISIBLE);
					holder.loadingll.setVisibility(View.VISIBLE);
				}else if (message.getType() == EMMessage.Type.VOICE) {
					holder.voiceIv.setVisibility(View.VISIBLE);
					holder.voiceLen.setVisibility(View.GONE);
					holder.titleTv.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.pictureIv.setVisibility(View.GONE);
					holder.loadingll.setVisibility(View.GONE);
				}else if (message.getType() == EMMessage.Type.FILE) {
					holder.fileNameTv.setVisibility(View.VISIBLE);
					holder.fileLl.setVisibility(View.VISIBLE);
					holder.fileImageView.setVisibility(View.VISIBLE);
					holder.titleTv.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.pictureIv.setVisibility(View.GONE);
					holder.loadingll.setVisibility(View.GONE);
				}
			}
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Sent single-chat rows show either the read mark or the delivered mark. When the message
		// is acked, the read mark is visible and the delivered mark hidden. When it is not acked,
		// the delivered mark follows isDelivered. Group chats show neither change.
		if (message.direct == EMMessage.Direct.SEND && chatType != EMMessage.ChatType.GroupChat) {//发送者发送的是单聊消息
			if (holder.sendAckTv != null) {
				if (message.isAcked) {
					if(holder.sendDeliverTv != null){
						holder.sendDeliverTv.setVisibility(View.INVISIBLE);
					}
					holder.sendAckTv.setVisibility(View.VISIBLE);

				} else {
					holder.sendAckTv.setVisibility(View.INVISIBLE);
					if(holder.sendDeliverTv != null){
						if(message.isDelivered){
							holder.sendDeliverTv.setVisibility(View.VISIBLE);
						} else{
							holder.sendDeliverTv.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		} else { //接收的消息或群聊消息
			// Received and group text rows are acked as read the first time they are bound. Group
			// chats, already-acked messages and voice-call-flagged messages are skipped. isAcked
			// is set only after a successful call, so a throwing call leaves it false and the next
			// bind tries again.
			if (message.getType() == EMMessage.Type.TXT && !message.isAcked && chatType != EMMessage.ChatType.GroupChat
					&& !message.getBooleanAttribute(MESSAGE_ATTR_IS_VOICE_CALL, false)) {
				try{
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					message.isAcked = true;
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}

		// The first row always shows its time. A later row shows it only when
		// DateUtils.isCloseEnough says it is not close to the row above. For example, when
		// position 5 is close to position 4, row 5 hides its timestamp and reads as part of the
		// same group.
		if (position == 0) {//第一个位置显示时间提醒
			holder.timestampTv.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.timestampTv.setVisibility(View.VISIBLE);
		} else {// 之后消息
			EMMessage prevMessage = messagesList.get(position - 1);
			if (DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
				holder.timestampTv.setVisibility(View.GONE);
			} else {
				holder.timestampTv.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				holder.timestampTv.setVisibility(View.VISIBLE);
			}
		}
		// Content binding runs on every call, for new and recycled rows alike, because a recycled
		// row still holds the previous message's text, image and listeners.
		handleMessage(message.getType(), message, holder, position);
		return convertView;
	}

	/**
	 * Received messages are fully handled in the first switch and the method returns. Sent
	 * messages go to the second switch. Any other direction binds nothing.
	 */
	private void handleMessage(EMMessage.Type type, final EMMessage message, final ViewHolder holder, final int position) {
		if (message.direct == EMMessage.Direct.RECEIVE) {//接收者收到消息
			switch (type) {
			//文本消息
			case TXT:
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				//加载表情
				Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
				// 设置内容
				holder.titleTv.setText(span, TextView.BufferType.SPANNABLE);
				break;
			case IMAGE:
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				// The received-image bar is tagged with the position, while the sent-image branch
				// tags it with the message itself.
				holder.progressBar2.setTag(position);
				holder.pictureIv.setClickable(true);
				holder.pictureIv.setOnClickListener(new clickImageView(imgBody, message));
				// While the download runs, the row shows the default image and a download callback
				// drives the percentage. Otherwise the progress views are hidden and the remote
				// thumbnail is requested, when its URL is not blank.
				if (message.status == EMMessage.Status.INPROGRESS) { //消息正在加载
					//设置默认图片
					holder.pictureIv.setImageResource(R.drawable.default_image);
					showDownloadImageProgress(message, holder);

				} else {
					holder.progressBar2.setVisibility(View.GONE);
					holder.percentageTv.setVisibility(View.GONE);
					holder.pictureIv.setImageResource(R.drawable.default_image);
					if(imgBody.getThumbnailUrl() != null && !StringUtil.isEmptyWithTrim(imgBody.getThumbnailUrl())){
						JCall.loadImage(imgBody.getThumbnailUrl(), holder.pictureIv, R.drawable.default_image, R.drawable.default_image);
					}
				}
				break;
			case VOICE: //语音消息体
				VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
				// Shows the length followed by a double-quote mark, so a length of 7 appears as
				// 7".
				holder.voiceLen.setText(voiceBody.getLength() + "\"");//长度
				holder.voiceIv.setOnClickListener(new VoicePlayClickListener(message, holder.voiceIv, holder.readStatus, this, (Activity) context,
						username));//声音播放事件
				// The animated icon is used only when this message's id matches
				// ChatActivity.playMsgId and the shared static flag says playback is running. Any
				// other case shows the still icon, so scrolling a playing message back into view
				// restarts its animation.
				if (ChatActivity.playMsgId != null && ChatActivity.playMsgId.equals(message.getMsgId()) && VoicePlayClickListener.isPlaying) {//正在播放
					holder.voiceIv.setImageResource(R.anim.voice_from_icon);
					AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voiceIv.getDrawable();
					voiceAnimation.start();
				} else {
					holder.voiceIv.setImageResource(R.drawable.chatfrom_voice_playing);
				}
				System.err.println("it is receive msg");
				// For a voice message still downloading, only success has an effect: it rebinds
				// the list so the row reflects the new status. Progress and error do nothing.
				if (message.status == EMMessage.Status.INPROGRESS) {
					System.err.println("!!!! back receive");
					((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

						@Override
						public void onSuccess() {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {

							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
						}
					});

				}
				break;
			case FILE: //普通文件
				// The local path is captured once per bind and used both by the click handler and
				// by the state label below.
				final NormalFileMessageBody fileMessageBody = (NormalFileMessageBody) message.getBody();
				final String filePath = fileMessageBody.getLocalUrl();
				holder.fileNameTv.setText(fileMessageBody.getFileName());
				holder.fileSizeTv.setText(TextFormater.getDataSize(fileMessageBody.getFileSize()));
				// A click opens the local file when it exists and otherwise starts
				// ShowNormalFileActivity with the message body to download it. Either way, the
				// message is acked as read once; a failed ack leaves isAcked false for the next
				// click.
				holder.fileLl.setOnClickListener(new View.OnClickListener() {//文件的点击事件

					@Override
					public void onClick(View v) {
						File file = new File(filePath);
						if (file != null && file.exists()) {
							// 文件存在，直接打开
							FileUtils.openFile(file, (Activity) context);
						} else {
							// 下载
							context.startActivity(new Intent(context, ShowNormalFileActivity.class).putExtra("msgbody", fileMessageBody));
						}

						if(!message.isAcked) {
							try{
								EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
								message.isAcked = true;
							}catch(EaseMobException e){
								e.printStackTrace();
							}
						}
					}
				});

				System.err.println("it is receive msg");
				// The state label is one of two fixed strings, chosen only by whether the local
				// file exists now. It changes only when the row is bound again.
				File file = new File(filePath);
				if (file != null && file.exists()) {
					holder.filedownloadStateTv.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else {
					holder.filedownloadStateTv.setText("\u03b4\ufffd\ufffd\ufffd\ufffd");
				}
				break;
			default:
				break;
			}
			return;
		}
		if (message.direct == EMMessage.Direct.SEND) {//发送
			switch (type) {
			case TXT:
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				holder.titleTv.setText(txtBody.getMessage());

				// SUCCESS and FAIL hide the spinner and INPROGRESS shows it. Any other status
				// calls sendMsgInBackground, so binding a not-yet-sent message is what starts its
				// send.
				switch (message.status) {
				case SUCCESS:
					holder.progressBar.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.progressBar.setVisibility(View.GONE);
					break;
				case INPROGRESS:
					holder.progressBar.setVisibility(View.VISIBLE);
					break;
				default:
					// 发送消息
					sendMsgInBackground(message, holder);
				}
				break;
			case IMAGE:
				// The row is tagged with the message it shows, so an upload timer writes only into
				// the row that shows its message.
				boolean newRow = holder.progressBar2.getTag() != message;
				// The tag is set after newRow is computed; on the first bind of a row the tag is
				// null, so newRow is true.
				holder.progressBar2.setTag(message);
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				String filePath = imgBody.getLocalUrl();
				// A local original takes precedence: its thumbnail path goes through the cache or
				// a LoadImageTask. Otherwise the remote thumbnail is requested when its URL is not
				// blank.
				if (filePath != null && new File(filePath).exists()) {
					showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.pictureIv, filePath, null, message);
				} else if(imgBody.getThumbnailUrl() != null && !StringUtil.isEmptyWithTrim(imgBody.getThumbnailUrl())){
					JCall.loadImage(imgBody.getThumbnailUrl(), holder.pictureIv, R.drawable.default_image, R.drawable.default_image);
				}
				holder.pictureIv.setClickable(true);
				// This listener is set after showImageView, so on a cache hit it replaces the
				// listener showImageView attached.
				holder.pictureIv.setOnClickListener(new clickImageView(imgBody,message));
				switch (message.status) {
				case SUCCESS:
					holder.progressBar2.setVisibility(View.GONE);
					holder.percentageTv.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.progressBar2.setVisibility(View.GONE);
					holder.percentageTv.setVisibility(View.GONE);
					break;
				case INPROGRESS:
					holder.progressBar2.setVisibility(View.VISIBLE);
					holder.percentageTv.setVisibility(View.VISIBLE);

					// One timer per message id, so rebinding the same row every few frames does not
					// start another poller. When the message comes to another row, its old timer
					// is cancelled and a new one polls for this row.
					if (!timers.containsKey(message.getMsgId()) || newRow) {
						// 更新进度
						if (timers.containsKey(message.getMsgId())) timers.get(message.getMsgId()).cancel();
						final Timer timer = new Timer();
						timers.put(message.getMsgId(), timer);

						// With zero delay and a 500 ms period, the task runs at once and then
						// twice a second on the Timer's own thread. It only posts to the UI
						// thread, where the holder is touched.
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								((Activity) context).runOnUiThread(new Runnable() {
									public void run() {
										if (holder.progressBar2.getTag() != message) { // 行已给了别的消息
											timer.cancel();
											return;
										}
										holder.loadingll.setVisibility(View.VISIBLE);
										// Reads the progress field of the message object directly,
										// so the text shows whatever value the SDK has written
										// there.
										holder.percentageTv.setText(message.progress + "%");// 更新图片百分比
										if (message.status == EMMessage.Status.SUCCESS) {
											holder.progressBar2.setVisibility(View.GONE);
											holder.percentageTv.setVisibility(View.GONE);
											timer.cancel();
										} else if (message.status == EMMessage.Status.FAIL) {
											holder.progressBar2.setVisibility(View.GONE);
											holder.percentageTv.setVisibility(View.GONE);
											timer.cancel();
										}

									}
								});
							}
						}, 0, 500);
					}

					break;
				default:
					// 发送消息　图片发送
					sendPictureMessage(message, holder);
				}
				break;

			case VOICE:
				VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
				holder.voiceLen.setText(voiceBody.getLength() + "\"");
				holder.voiceIv.setOnClickListener(new VoicePlayClickListener(message, holder.voiceIv, holder.readStatus, this, (Activity) context,
						username));
				if (ChatActivity.playMsgId != null && ChatActivity.playMsgId.equals(message.getMsgId()) && VoicePlayClickListener.isPlaying) {
					// Same playback check as the received branch, using the outgoing animation and
					// still icon.
					holder.voiceIv.setImageResource(R.anim.voice_to_icon);
					AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voiceIv.getDrawable();
					voiceAnimation.start();
				} else {
					holder.voiceIv.setImageResource(R.drawable.chatto_voice_playing);
				}
				switch (message.status) {
				case SUCCESS:
					holder.progressBar.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.progressBar.setVisibility(View.GONE);
					break;
				case INPROGRESS:
					holder.progressBar.setVisibility(View.VISIBLE);
					break;
				default:
					// 发送消息
					sendMsgInBackground(message, holder);
				}
				break;
			case FILE:

				final NormalFileMessageBody fileMessageBody = (NormalFileMessageBody) message.getBody();
				final String localFilePath = fileMessageBody.getLocalUrl();
				holder.fileNameTv.setText(fileMessageBody.getFileName());
				holder.fileSizeTv.setText(TextFormater.getDataSize(fileMessageBody.getFileSize()));
				holder.fileLl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						File file = new File(localFilePath);
						if (file != null && file.exists()) {
							// 文件存在，直接打开
							FileUtils.openFile(file, (Activity) context);
						} else {
							// 下载
							context.startActivity(new Intent(context, ShowNormalFileActivity.class).putExtra("msgbody", fileMessageBody));
						}
					}
				});
				// File rows use INVISIBLE rather than GONE, so the spinner and percentage keep
				// their space and the row does not change size when the upload ends.
				switch (message.status) {
				case SUCCESS:
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.percentageTv.setVisibility(View.INVISIBLE);
					break;
				case FAIL:
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.percentageTv.setVisibility(View.INVISIBLE);
					break;
				case INPROGRESS:
					// Keyed only by message id with no row check. The timer keeps writing into the
					// holder captured when the message was first bound as INPROGRESS, and because
					// a cancelled timer stays in the map, no second timer is ever started for that
					// id.
					if (!timers.containsKey(message.getMsgId())) {
						// set a timer
						final Timer timer = new Timer();
						timers.put(message.getMsgId(), timer);

						// Polls every 500 ms on the UI thread, showing the spinner and the
						// percentage, and cancels itself once the message reaches SUCCESS or FAIL.
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								((Activity) context).runOnUiThread(new Runnable() {
									public void run() {
										holder.progressBar.setVisibility(View.VISIBLE);
										holder.percentageTv.setVisibility(View.VISIBLE);
										holder.percentageTv.setText(message.progress + "%");
										if (message.status == EMMessage.Status.SUCCESS) {
											holder.progressBar.setVisibility(View.INVISIBLE);
											holder.percentageTv.setVisibility(View.INVISIBLE);
											timer.cancel();
										} else if (message.status == EMMessage.Status.FAIL) {
											holder.progressBar.setVisibility(View.INVISIBLE);
											holder.percentageTv.setVisibility(View.INVISIBLE);
											timer.cancel();
										}

									}
								});
							}
						}, 0, 500);
					}
					break;
				default:
					// 发送消息
					sendMsgInBackground(message, holder);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * On a cache hit, shows the cached thumbnail and sets a click handler that opens the full
	 * image from its local path, or passes the secret and remote path so ShowBigImageActivity can
	 * download it. On a miss, LoadImageTask gets the paths, chat type, view, context and message
	 * and loads asynchronously. The call in handleMessage passes null as remoteDir. The result is
	 * true on every path.
	 */
	private boolean showImageView(final String thumbernailPath, final ImageView iv, final String localFullSizePath, String remoteDir,
			final EMMessage message) {
		final String remote = remoteDir;
		EMLog.d("###", "local = " + localFullSizePath + " remote: " + remote);
		// first check if the thumbnail image already loaded into cache
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.err.println("image view on click");
					Intent intent = new Intent(context, ShowBigImageActivity.class);
					File file = new File(localFullSizePath);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						intent.putExtra("uri", uri);
						System.err.println("here need to check why download everytime");
					} else {
						// The local full size pic does not exist yet.
						// ShowBigImageActivity needs to download it from the server
						// first
						intent.putExtra("secret", ((ImageMessageBody) message.getBody()).getSecret());
						intent.putExtra("remotepath", remote);
					}
					// Opening a received single-chat image counts as reading it; isAcked is set
					// only after a successful ack call.
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
							&& message.getChatType() != EMMessage.ChatType.GroupChat) {
						try{
							EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
							message.isAcked = true;
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}
					context.startActivity(intent);
				}
			});

		} else {
			LoadImageTask t = new LoadImageTask();
			t.execute(thumbernailPath, localFullSizePath, remote, message.getChatType(), iv, context, message);
		}

		return true;
	}

	/**
	 * 发送消息
	 * @param message
	 * @param holder
	 *            viewholder 用来主要设置图片发送百分比和等待状态
	 */
	private void sendPictureMessage(final EMMessage message, final ViewHolder holder) {
		// Shows the loading block at 0% and hands the message to the SDK's asynchronous send.
		// Progress callbacks update the percentage, and success or error hide the bar and text.
		// All updates are posted to the UI thread because the callbacks may arrive on another
		// thread. Exceptions thrown while starting the send are printed and not rethrown, leaving
		// the row in its loading state.
		try {
			String to = message.getTo();
			holder.loadingll.setVisibility(View.VISIBLE);
			holder.percentageTv.setText("0%");
			final long start = System.currentTimeMillis();
			// 调用sdk发送异步发送消息
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					Log.d(TAG, "send image message successfully");
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							holder.percentageTv.setVisibility(View.GONE);
							holder.progressBar2.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onError(int code, String error) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							holder.progressBar2.setVisibility(View.GONE);
							holder.percentageTv.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onProgress(final int progress, String status) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							holder.percentageTv.setText(progress + "%");
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param message
	 *            要更新的消息
	 * @param holder
	 */
	private void showDownloadImageProgress(final EMMessage message, final ViewHolder holder) {
		// The caller passes a received image message; the body must be a FileMessageBody or this
		// cast throws. Setting the callback replaces any callback already on the body, so
		// rebinding the row while the download runs points updates at the latest holder.
		FileMessageBody msgbody = (FileMessageBody) message.getBody();
		holder.loadingll.setVisibility(View.VISIBLE);
		// Download progress updates the percentage only for image messages. Success (and a failed
		// download too) hides the loading block and rebinds the list, so the real image replaces
		// the default one.
		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only image rows have a loading block to hide; notifyDataSetChanged then
						// rebinds every visible row, including this one with its new status.
						if (message.getType() == EMMessage.Type.IMAGE) {
							holder.loadingll.setVisibility(View.GONE);
						}
						
						notifyDataSetChanged();
					}
				});

			}

			@Override
			public void onProgress(final int progress, String status) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.percentageTv.setText(progress + "%");
						}

					});
				}

			}

			@Override
			public void onError(int code, String message) {
				onSuccess();
			}

		});
	}

	/**
	 * 发送消息方法
	 * @param message
	 * @param holder
	 */
	public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
		// The spinner is shown at once. Both success and error go through updateSendedView, so the
		// row is rebound in either case, and progress reports are ignored.
		holder.progressBar.setVisibility(View.VISIBLE);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				updateSendedView(message, holder);

			}

			@Override
			public void onError(int code, String error) {
				updateSendedView(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

		});
	}

	/**
	 * Runs on the UI thread. It hides the voice length for video messages and hides the spinner
	 * only on SUCCESS, then rebinds the list. After a failure, the rebind reads FAIL in
	 * handleMessage and hides the spinner there.
	 */
	private void updateSendedView(final EMMessage message, final ViewHolder holder) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (message.getType() == EMMessage.Type.VIDEO) {
					holder.voiceLen.setVisibility(View.GONE);
				}
				if (message.status == EMMessage.Status.SUCCESS) {
					holder.progressBar.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
			}
		});
	}
	/**
	 * 点击图片跳转事件
	 * 
	 */
	private class clickImageView implements View.OnClickListener {
		private ImageMessageBody imgBody;
		private EMMessage message;

		public clickImageView(ImageMessageBody imgBody, EMMessage message) {
			this.imgBody = imgBody;
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			File file = null;
			Intent intent = new Intent(context, ShowBigImageActivity.class);
			/**
			 * 如果图片存在直接等着结果，如果不存在从服务器下载
			 */
			if(imgBody.getRemoteUrl() != null){
				// With no remote URL, file stays null and the download extras are used, with a
				// null remote path.
				file = new File(ImageUtils.getImagePath(imgBody.getRemoteUrl()));
			}
			
			if (file != null && file.exists()) {
				Uri uri = Uri.fromFile(file);
				intent.putExtra("uri", uri);
				System.err.println("here need to check why download everytime");
			} else {
				// The local full size pic does not exist yet.
				// ShowBigImageActivity needs to download it from the server
				// first
				intent.putExtra("secret", ((ImageMessageBody) message.getBody()).getSecret());
				intent.putExtra("remotepath", imgBody.getRemoteUrl());
			}
			if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
					&& message.getChatType() != EMMessage.ChatType.GroupChat) {
				try{
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					message.isAcked = true;
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			context.startActivity(intent);
		}

	}
	
	
	
	
	// 接收文本消息
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	// 发送文本消息
	private static final int MESSAGE_TYPE_SENT_TXT = 1;

	// 发送图片
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	// 发送位置消息
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	// 接收位置消息
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	// 接收图片
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	// 发送语音
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	// 接受语音
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	// 发送视频
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	// 接收视频
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
	// 发送文件
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	// 接收文件
	private static final int MESSAGE_TYPE_RECV_FILE = 11;
}
