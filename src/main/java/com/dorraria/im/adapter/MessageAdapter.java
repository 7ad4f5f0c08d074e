/*
 * Binds the messages of one EMConversation to chat list rows, one row per message, using a
 * received layout or a sent layout. The constructors narrow the conversation to messages whose
 * "sessionId" attribute matches; getCount, getItem and getView then read it by position. getView
 * inflates a row only when no recycled view is given, caches its children in a ViewHolder, sets
 * the timestamp and receipt marks, and then calls handleMessage, which fills the content by
 * message type and delivery status. A sent message whose status is none of SUCCESS, FAIL or
 * INPROGRESS is sent from inside that binding. Progress for in-progress sent images and files is
 * polled by Timers stored in timers under the message id, and callbacks and timers touch views
 * only through runOnUiThread, so context must be an Activity.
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
import android.widget.TextView.BufferType;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Type;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天适配器
 *
 */
public class MessageAdapter extends BaseAdapter{

	/**
	 * Log tag used by the success log in sendPictureMessage.
	 */
	private final static String TAG = "msg";

    /**
     * Passed to showImageView as remoteDir when a sent image has no local file, and forwarded from
     * there as the "remotepath" extra or to LoadImageTask.
     */
    public static final String IMAGE_DIR = "chat/image/";
    public static final String VOICE_DIR = "chat/audio/";
    public static final String VIDEO_DIR = "chat/video";
	
	/**
	 * Key used by refresh() to fetch the conversation again, and also handed to each
	 * VoicePlayClickListener.
	 */
	private String username;
	private Context context;
	private EMConversation conversation;
    /**
     * Head image source for sent rows. The empty default leaves the layout's own head image,
     * because getView loads it only when the value is non-empty.
     */
    private String userphotoStr="";
    /**
     * Maps a message id to the Timer that polls its progress. A key remains after its timer
     * cancels itself, so a key being present only means a timer was started for that id, not that
     * it is still running.
     */
    private Map<String, Timer> timers = new Hashtable<String, Timer>();

	
	
	/**
	 * Attribute key; received text messages that have it set to true are skipped by the read
	 * receipt in getView.
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";  

	/**
	 * One view type per message type and direction, with values 0 to 11. ListView recycles a row
	 * only into a row of the same type, so a recycled view always has the layout and the
	 * visibility set up that getView chose when it inflated that view.
	 */
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    private static final int MESSAGE_TYPE_RECV_FILE = 11;


    /**
     * 会话中只保留 sessionId 相同的历史消息
     *
     * @param context
     * @param username
     * @param chatType
     * @param conversation
     * @param isbreak
     * @param sessionId
     * @param chathisoryList
     * @param user_photo_str
     */
	public MessageAdapter(Context context, String username, int chatType,EMConversation conversation,boolean isbreak,String sessionId,List<EMMessage> chathisoryList,String user_photo_str) throws EaseMobException {
		this.username = username;
		this.context = context;
        // Copies from chathisoryList, not from the conversation itself, only the messages whose
        // "sessionId" equals sessionId ignoring case. The constructor declares EaseMobException,
        // which the attribute lookup can raise. For example, 5 history messages of which 2 carry
        // sessionId "A" leave exactly those 2, in their original order.
        if(conversation!=null) {
            List<EMMessage> listmsg = new ArrayList<EMMessage>();
            for (EMMessage message : chathisoryList) {
                if (message.getStringAttribute("sessionId").equalsIgnoreCase(sessionId)) {
                    listmsg.add(message);
                }
            }
            // The list is emptied before the filtered messages are added back through addMessage,
            // so the messages are not kept twice.
            conversation.getAllMessages().clear();
            for (EMMessage emMessage : listmsg) {
                conversation.addMessage(emMessage);
            }
        }
		this.conversation = conversation;
        this.userphotoStr = user_photo_str;
	}

    public MessageAdapter(Context context, String username, int chatType,String sessionId,EMConversation conversation,String user_photo_str) throws EaseMobException {
        this.username = username;
        this.context = context;
        // Unlike the first constructor, the candidates here come from the conversation's own
        // current messages.
        List<EMMessage> emMessages=new ArrayList<EMMessage>();
        if(conversation!=null) {
            for (EMMessage message : conversation.getAllMessages()) {
                if(message.getStringAttribute("sessionId").equalsIgnoreCase(sessionId)){
                    conversation.addMessage(message);
                    emMessages.add(message);
                }
            }
        }

        // Empties the list and then adds back only the matched messages, in the order they were
        // found.
        conversation.getAllMessages().clear();
        for (EMMessage emMessage : emMessages) {
            conversation.addMessage(emMessage);
        }
        this.conversation = conversation;
        this.userphotoStr = user_photo_str;
    }
    @Override
	public int getCount() {
		// The count and getItem both read the conversation by position, so row positions follow
		// the order of the conversation.
		return conversation.getMsgCount();
	}

	/**
	 * Replaces the held conversation with the one the chat manager returns for username, then
	 * redraws every row from it.
	 */
	public void refresh() {
		// 刷新ui
		conversation = EMChatManager.getInstance().getConversation(username);
		notifyDataSetChanged();

	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it changes whenever messages shift.
		return position;
	}
	
	/**
	 * Picks the constant for the message's type and direction; for example, a received IMAGE gives
	 * 5 and a sent IMAGE gives 2. Any other type gives IGNORE_ITEM_VIEW_TYPE, and ListView never
	 * recycles such a row.
	 */
	@Override
	public int getItemViewType(int position) {
		EMMessage emMessage = conversation.getMessage(position);
		if (emMessage.getType() == EMMessage.Type.TXT) {
			return emMessage.direct == EMMessage.Direct.RECEIVE? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		}
		if (emMessage.getType() == EMMessage.Type.IMAGE) {
			return emMessage.direct == EMMessage.Direct.RECEIVE? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
		}
		if (emMessage.getType() == EMMessage.Type.LOCATION) {
			return emMessage.direct == EMMessage.Direct.RECEIVE? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
		}
		if (emMessage.getType() == EMMessage.Type.VOICE) {
			return emMessage.direct == EMMessage.Direct.RECEIVE? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
		}
		if (emMessage.getType() == EMMessage.Type.VIDEO) {
			return emMessage.direct == EMMessage.Direct.RECEIVE? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
		}
        if (emMessage.getType() == EMMessage.Type.FILE) {
            return emMessage.direct == EMMessage.Direct.RECEIVE? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
        }

		
		return IGNORE_ITEM_VIEW_TYPE;
		
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above every type constant; the largest is 11.
		return 14;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Flow: take the message at position, build or reuse the row, set the receipt marks and
		// the timestamp, then call handleMessage to fill in the content.
		final EMMessage message = getItem(position);
		ChatType chatType = message.getChatType();
		final ViewHolder holder;
		// Visibility of the parts is set only here, at inflation. This works because the view type
		// keeps a recycled row with messages of the same type and direction.
		if (convertView == null) {
			holder = new ViewHolder();
			if (message.direct == EMMessage.Direct.RECEIVE) {
				// Received rows use the received layout's ids. headViewIv, readStatus and
				// progressVoice are bound only here, so these fields stay null in sent rows.
				convertView = LayoutInflater.from(context).inflate(R.layout.row_received_message, null);
	            holder.timestampTv = (TextView) convertView.findViewById(R.id.row_received_timestamp);
				holder.headViewIv = (ImageView) convertView.findViewById(R.id.row_received_userhead);
				holder.titleTv = (TextView) convertView.findViewById(R.id.row_received_chatcontent_title);
				holder.pictureIv = ((ImageView) convertView.findViewById(R.id.row_received_chatcontent_picture));
				holder.progressBar2 = (ProgressBar) convertView.findViewById(R.id.row_received_chatcontent_progressBar);
                holder.loadingll = (LinearLayout) convertView.findViewById(R.id.row_received_chatcontent_loading);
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
				// Shows only the parts the type needs. LOCATION and VIDEO messages keep the
				// layout's defaults.
				if (message.getType() == EMMessage.Type.TXT) {
					holder.titleTv.setVisibility(View.VISIBLE);
					holder.pictureIv.setVisibility(View.GONE);
					holder.loadingll.setVisibility(View.GONE);
					holder.voiceIv.setVisibility(View.GONE);
                    holder.fileNameTv.setVisibility(View.GONE);
                    holder.fileLl.setVisibility(View.GONE);
                    holder.fileImageView.setVisibility(View.GONE);
				} else if (message.getType() == EMMessage.Type.IMAGE) {
					holder.titleTv.setVisibility(View.GONE);
					holder.pictureIv.setVisibility(View.VISIBLE);
                    holder.loadingll.setVisibility(View.VISIBLE);
					holder.voiceIv.setVisibility(View.GONE);
                    holder.fileNameTv.setVisibility(View.GONE);
                    holder.fileLl.setVisibility(View.GONE);
                    holder.fileImageView.setVisibility(View.GONE);
				} else if (message.getType() == EMMessage.Type.VOICE) {
                    holder.voiceLen.setVisibility(View.VISIBLE);
                    holder.progressVoice.setVisibility(View.VISIBLE);
                    holder.readStatus.setVisibility(View.VISIBLE);
					holder.voiceIv.setVisibility(View.VISIBLE);
					holder.titleTv.setVisibility(View.GONE);
					holder.pictureIv.setVisibility(View.GONE);
                    holder.loadingll.setVisibility(View.GONE);
                    holder.fileNameTv.setVisibility(View.GONE);
                    holder.fileLl.setVisibility(View.GONE);
                    holder.fileImageView.setVisibility(View.GONE);
				}else if(message.getType()== EMMessage.Type.FILE){
                    holder.fileNameTv.setVisibility(View.VISIBLE);
                    holder.fileLl.setVisibility(View.VISIBLE);
                    holder.fileImageView.setVisibility(View.VISIBLE);
                    holder.titleTv.setVisibility(View.GONE);
                    holder.pictureIv.setVisibility(View.GONE);
                    holder.loadingll.setVisibility(View.GONE);
                    holder.voiceIv.setVisibility(View.GONE);
                }
			} else if (message.direct == EMMessage.Direct.SEND) {
				// Sent rows bind headViewIvRound, stausIv and the ack and delivered labels, which
				// received rows leave null.
				convertView = LayoutInflater.from(context).inflate(R.layout.row_sent_message, null);
				holder.timestampTv = (TextView) convertView.findViewById(R.id.row_sent_timestamp);
				holder.headViewIvRound = (RoundImageView) convertView.findViewById(R.id.row_sent_userhead);
				holder.titleTv = (TextView) convertView.findViewById(R.id.row_sent_chatcontent_title);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_sent_sending_progress);
				holder.stausIv = (ImageView) convertView.findViewById(R.id.row_sent_status);
				holder.sendAckTv = (TextView) convertView.findViewById(R.id.row_sent_ack);
				holder.sendDeliverTv = (TextView) convertView.findViewById(R.id.row_sent_delivered);
				holder.pictureIv = ((ImageView) convertView.findViewById(R.id.row_sent_chatcontent_picture));
                holder.loadingll = (LinearLayout) convertView.findViewById(R.id.row_sent_chatcontent_loading);
				holder.progressBar2 = (ProgressBar) convertView.findViewById(R.id.row_sent_chatcontent_progressBar);
                holder.percentageTv = (TextView) convertView.findViewById(R.id.row_sent_chatcontent_percentage);
				holder.voiceLen = (TextView) convertView.findViewById(R.id.row_sent_chatcontent_voice_length);
				holder.voiceIv = (ImageView) convertView.findViewById(R.id.row_sent_chatcontent_voice);
                holder.fileImageView = (ImageView) convertView.findViewById(R.id.row_sent_chatcontent_file);
                holder.fileNameTv = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.fileSizeTv = (TextView) convertView.findViewById(R.id.tv_file_size);
                holder.filedownloadStateTv = (TextView) convertView.findViewById(R.id.tv_file_state);
                holder.fileLl = (LinearLayout) convertView.findViewById(R.id.row_sent_chatcontent_file_ll);
					// The photo is loaded only when the row is inflated; a recycled row keeps the
					// image it already shows.
					if(!"".equalsIgnoreCase(userphotoStr)){
                        JCall.loadImage(userphotoStr, holder.headViewIvRound, R.drawable.user_logo, R.drawable.user_logo);
                    }


				// TXT rows keep the layout's default visibility, with the text shown.
				if (message.getType() != EMMessage.Type.TXT) {
					if (message.getType() == EMMessage.Type.IMAGE) {
						holder.titleTv.setVisibility(View.GONE);
						holder.progressBar.setVisibility(View.GONE);
						holder.pictureIv.setVisibility(View.VISIBLE);
                        holder.loadingll.setVisibility(View.VISIBLE);
					} else if (message.getType() == EMMessage.Type.VOICE) {
						holder.voiceIv.setVisibility(View.VISIBLE);
						holder.voiceLen.setVisibility(View.VISIBLE);
						holder.titleTv.setVisibility(View.GONE);
						holder.progressBar.setVisibility(View.GONE);
						holder.pictureIv.setVisibility(View.GONE);
                        holder.loadingll.setVisibility(View.GONE);
					}else if(message.getType() == EMMessage.Type.FILE){
                        holder.fileNameTv.setVisibility(View.VISIBLE);
                        holder.fileLl.setVisibility(View.VISIBLE);
                        holder.fileImageView.setVisibility(View.VISIBLE);
                        holder.titleTv.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.pictureIv.setVisibility(View.GONE);
                        holder.loadingll.setVisibility(View.GONE);
                    }

				}
			}
			// Stores the holder so that a recycled convertView gives back its children without
			// findViewById.
			convertView.setTag(holder);
		}else{
            holder = (ViewHolder) convertView.getTag();
        }

		// Sent rows in one-to-one chats show at most one mark. If acked, the ack label is shown
		// and the delivered label hidden; otherwise the ack label is hidden and the delivered
		// label is shown only when isDelivered is set. Group chats change neither.
		if(message.direct == EMMessage.Direct.SEND){
			if(chatType != ChatType.GroupChat){
				if (holder.sendAckTv != null) {
					if(message.isAcked){
						if(holder.sendDeliverTv != null)
							holder.sendDeliverTv.setVisibility(View.INVISIBLE);
						holder.sendAckTv.setVisibility(View.VISIBLE);
					}else{
						holder.sendAckTv.setVisibility(View.INVISIBLE);
						if(holder.sendDeliverTv != null){
							if(message.isDelivered){
								holder.sendDeliverTv.setVisibility(View.VISIBLE);
							}else{
								holder.sendDeliverTv.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
		
		}else{
			// Drawing a received one-to-one text message that is not yet acked and is not a voice
			// call sends a read receipt. isAcked is set only after the call succeeds, so a failure
			// leaves it false and the next redraw tries again.
			if(message.getType() == EMMessage.Type.TXT && !message.isAcked && chatType != ChatType.GroupChat && !message.getBooleanAttribute(MESSAGE_ATTR_IS_VOICE_CALL, false)){
				try {
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		
		// The first row always shows its time. Later rows show it only when
		// DateUtils.isCloseEnough says the message is not close in time to the message at position
		// - 1.
		if (position == 0) {
			holder.timestampTv.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.timestampTv.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长，显示时间
			if (DateUtils.isCloseEnough(message.getMsgTime(), conversation.getMessage(position - 1).getMsgTime())) {
				holder.timestampTv.setVisibility(View.GONE);
			} else {
				holder.timestampTv.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				holder.timestampTv.setVisibility(View.VISIBLE);
			}
		}
		
		// Called on every bind, fresh or recycled, so every value that changes per message is set
		// there.
		handleMessage(message.getType(),message,holder,position);
		
		return convertView;
	}
	
	
	/**
	 * Fills in content for each direction and type. The click listeners are set again on every
	 * bind, so they always refer to the current message. Types without a case, such as LOCATION
	 * and VIDEO, are left as the row already shows them.
	 */
	private void handleMessage(Type type,EMMessage message,final ViewHolder holder,final int position){
		if (message.direct == Direct.RECEIVE) {
			switch (type) {
			case TXT:
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				// Only received text goes through SmileUtils into a Spannable; sent text at the
				// TXT case below is set as a plain string.
				Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
				// 设置内容
				holder.titleTv.setText(span, BufferType.SPANNABLE);
				break;
			case IMAGE:
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
                // Received rows tag the bar with the position, while sent image rows tag it with
                // the message. View types keep the two kinds of row apart.
                holder.progressBar2.setTag(position);
                holder.pictureIv.setClickable(true);
                // While the download is in progress, the row shows the default image and a
                // download callback. Otherwise the progress is hidden and the thumbnail URL is
                // loaded, but only when it is non-null and not blank after trimming.
                if (message.status == EMMessage.Status.INPROGRESS) {
                    holder.pictureIv.setImageResource(R.drawable.default_image);
					showDownloadImageProgress(message, holder);
                }else {
                    holder.progressBar2.setVisibility(View.GONE);
                    holder.percentageTv.setVisibility(View.GONE);
                    holder.pictureIv.setImageResource(R.drawable.default_image);
                    if (imgBody.getThumbnailUrl() != null && !StringUtil.isEmptyWithTrim(imgBody.getThumbnailUrl())){
                        JCall.loadImage(imgBody.getThumbnailUrl(), holder.pictureIv, R.drawable.default_image, R.drawable.default_image);
                    }
                }
                holder.pictureIv.setOnClickListener(new clickImageView(imgBody,message));
				break;
			case VOICE:
				VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
				// Shows the body length followed by a double quote; a length of 7 shows as 7".
				holder.voiceLen.setText(voiceBody.getLength() + "\"");
				holder.voiceIv.setOnClickListener(new VoicePlayClickListener(message, holder.voiceIv, holder.readStatus, this, (Activity) context,
						username));
				// Only the message whose id equals ChatActivity.playMsgId while
				// VoicePlayClickListener.isPlaying is true gets the running animation. Every other
				// row, recycled ones included, gets the static icon again.
				if (ChatActivity.playMsgId != null
						&& ChatActivity.playMsgId.equals(message.getMsgId()) && VoicePlayClickListener.isPlaying) {
					holder.voiceIv.setImageResource(R.anim.voice_from_icon);
					AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voiceIv.getDrawable();
					voiceAnimation.start();
				}else {
					holder.voiceIv.setImageResource(R.drawable.chatfrom_voice_playing);
				}

				// readStatus is the unread marker; it stays in layout (INVISIBLE) once the message
				// is listened to.
				if (message.isListened()) {
					holder.readStatus.setVisibility(View.INVISIBLE);
				} else {
					holder.readStatus.setVisibility(View.VISIBLE);
				}
				System.err.println("it is receive msg");
				// While the voice file is downloading, the spinner shows. On success the callback
				// hides it and calls notifyDataSetChanged, so the row is rebound with the new
				// status; on error it only hides the spinner.
				if (message.status == EMMessage.Status.INPROGRESS) {
					holder.progressVoice.setVisibility(View.VISIBLE);
					System.err.println("!!!! back receive");
					 ((FileMessageBody)message.getBody()).setDownloadCallback(new EMCallBack() {
                         @Override
                         public void onSuccess() {
                             ((Activity) context).runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     holder.progressVoice.setVisibility(View.INVISIBLE);
                                     notifyDataSetChanged();
                                 }
                             });
                         }

                         @Override
                         public void onError(int code, String message) {
                             ((Activity) context).runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     holder.progressVoice.setVisibility(View.INVISIBLE);
                                 }
                             });
                         }

                         @Override
                         public void onProgress(int progress, String status) {

                         }
                     });
				} else {
					holder.progressVoice.setVisibility(View.INVISIBLE);
				}
				
				break;
            case FILE:
                // The local path is read once at bind time; the click handler and the label below
                // both test whether that file exists.
                NormalFileMessageBody fileMessageBody=(NormalFileMessageBody)message.getBody();
                final String filePath= fileMessageBody.getLocalUrl();
                holder.fileNameTv.setText(fileMessageBody.getFileName());
                holder.fileSizeTv.setText(TextFormater.getDataSize(fileMessageBody.getFileSize()));
                // Opens the local file when it exists. Otherwise it starts ShowNormalFileActivity
                // with the message body under "msgbody".
                holder.fileLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                          File file=new File(filePath);
                        if(file==null||!file.exists()){
                            context.startActivity(new Intent(context,ShowNormalFileActivity.class)
                                                    .putExtra("msgbody",fileMessageBody));
                        }else{
                            FileUtils.openFile(file, (Activity) context);
                        }
                        //发送已读回执

                        if (!message.isAcked){
                            try {
                                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                                message.isAcked = true;
                            } catch (EaseMobException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                System.err.println("it is receive msg");
                // Sets one of two fixed labels, chosen by whether the local file exists when the
                // row is bound.
                File file=new File(filePath);
                if(file!=null&&file.exists()){
                    holder.filedownloadStateTv.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                }else{
                    holder.filedownloadStateTv.setText("\u03b4\ufffd\ufffd\ufffd\ufffd");
                }
                break;
			default:
			}
			return;
		} else if (message.direct == Direct.SEND) {
			switch (type) {
			case TXT:
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				holder.titleTv.setText(txtBody.getMessage());
				// SUCCESS hides both the spinner and the status icon, FAIL shows the icon, and
				// INPROGRESS shows the spinner. Any other status means the message has not been
				// sent yet, so binding it starts the send.
				switch (message.status) {
				case SUCCESS: 

					holder.progressBar.setVisibility(View.GONE);
					holder.stausIv.setVisibility(View.GONE);
					break;
				case FAIL: 

					holder.progressBar.setVisibility(View.GONE);
					holder.stausIv.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS: 

					//出现进度显示
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.stausIv.setVisibility(View.GONE);
					break;
				default:
					//发送消息
					sendMsgInBackground(message, holder);
				}
				break;
			case IMAGE:
				// For example, a fresh holder (tag null) or one that last showed message A, now
				// bound to message B, gives true. A rebind of B into the same holder gives false.
				boolean newRow = holder.progressBar2.getTag() != message; // 行标记它显示的消息
				holder.progressBar2.setTag(message);
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
                String filePath = imgBody.getLocalUrl();
                // A local file that exists gives remoteDir null. Otherwise IMAGE_DIR is passed,
                // and the thumbnail path is always derived from filePath by ImageUtils.
                if (filePath != null && new File(filePath).exists()) {
					showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.pictureIv, filePath, null, message);
				} else {
					showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.pictureIv, filePath, IMAGE_DIR, message);
				}

                // Set after showImageView, so this listener replaces the one showImageView
                // attaches on a cache hit.
                holder.pictureIv.setClickable(true);
                holder.pictureIv.setOnClickListener(new clickImageView(imgBody,message));

				switch (message.status) {
				case SUCCESS:

                    holder.progressBar2.setVisibility(View.GONE);
                    holder.percentageTv.setVisibility(View.GONE);
                    holder.stausIv.setVisibility(View.GONE);
					break;
				case FAIL:

                    holder.progressBar2.setVisibility(View.GONE);
                    holder.percentageTv.setVisibility(View.GONE);
                    holder.stausIv.setVisibility(View.VISIBLE);
					break;
				// The status icon is hidden and the bar and percentage are shown before the timer
				// check, so even an early return leaves the row in progress state.
				case INPROGRESS:
					holder.stausIv.setVisibility(View.GONE);
                    holder.progressBar2.setVisibility(View.VISIBLE);
                    holder.percentageTv.setVisibility(View.VISIBLE);

					//出现进度显示
					if (timers.containsKey(message.getMsgId()) && !newRow)
						return;
					if (timers.containsKey(message.getMsgId())) timers.get(message.getMsgId()).cancel(); // 消息换了行，旧计时器停下
					// set a timer
					final Timer timer = new Timer();
					timers.put(message.getMsgId(), timer);
					// Polls every 500 ms, starting at once. It shows message.progress, e.g. "42%",
					// and cancels itself when the status becomes SUCCESS or FAIL, or when the
					// holder captured here is recycled for another message.
					timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.progressBar2.getTag() != message) { // 行已给了别的消息
                                        timer.cancel();
                                        return;
                                    }
                                    holder.loadingll.setVisibility(View.VISIBLE);
                                    holder.percentageTv.setText(message.progress + "%");
                                    if (message.status == EMMessage.Status.SUCCESS) {
                                        holder.progressBar2.setVisibility(View.GONE);
                                        holder.percentageTv.setVisibility(View.GONE);
                                        timer.cancel();
                                    } else if (message.status == EMMessage.Status.FAIL) {
                                        holder.progressBar2.setVisibility(View.GONE);
                                        holder.percentageTv.setVisibility(View.GONE);
                                        holder.stausIv.setVisibility(View.VISIBLE);
                                        timer.cancel();
                                    }

                                }
                            });
                        }
                    }, 0, 500);
					break;
				// Any other status means the image has not been sent yet; sendPictureMessage sends
				// it and drives the percentage from its callback.
				default:
					sendPictureMessage(message, holder);
				}
				break;
			case VOICE:
				VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
				holder.voiceLen.setText(voiceBody.getLength() + "\"");
				holder.voiceIv.setOnClickListener(new VoicePlayClickListener(message, holder.voiceIv, holder.readStatus, this, (Activity) context, username));
                
				if (ChatActivity.playMsgId != null
						&& ChatActivity.playMsgId.equals(message.getMsgId()) && VoicePlayClickListener.isPlaying) {
					// Sent rows use the voice_to_icon animation and the chatto icon; received rows
					// use the voice_from_icon and chatfrom ones.
					holder.voiceIv.setImageResource(R.anim.voice_to_icon);
					AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voiceIv.getDrawable();
					voiceAnimation.start();
				}else{
					holder.voiceIv.setImageResource(R.drawable.chatto_voice_playing);
				}
				// The same status handling as sent text. A status that is none of the three starts
				// the send from inside the binding.
				switch (message.status) {
				case SUCCESS:

					holder.progressBar.setVisibility(View.GONE);
					holder.stausIv.setVisibility(View.GONE);
					break;
				case FAIL:

					holder.progressBar.setVisibility(View.GONE);
					holder.stausIv.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:

					//出现进度显示
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.stausIv.setVisibility(View.GONE);
					break;
				default:
					sendMsgInBackground(message, holder);
				}
                break;
            case FILE:
                NormalFileMessageBody fileMessageBody=(NormalFileMessageBody)message.getBody();
                final String localFilePath=fileMessageBody.getLocalUrl();
                holder.fileNameTv.setText(fileMessageBody.getFileName());
                holder.fileSizeTv.setText(TextFormater.getDataSize(fileMessageBody.getFileSize()));
                // Same open-or-fetch choice as received files, but with no read receipt.
                holder.fileLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file=new File(localFilePath);
                        if(file==null||!file.exists()){
                            context.startActivity(new Intent(context,ShowNormalFileActivity.class)
                                    .putExtra("msgbody",fileMessageBody));
                        }else{
                            FileUtils.openFile(file, (Activity) context);
                        }
                    }
                });
                // SUCCESS and FAIL use INVISIBLE, so the bar and percentage keep their space in
                // the row.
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
                        //出现进度显示

						if (timers.containsKey(message.getMsgId()))
							return;
						// set a timer
						final Timer timer = new Timer();
						timers.put(message.getMsgId(), timer);
						// Polls every 500 ms starting at once. Each tick shows the bar and
						// message.progress, for example 42 as "42%", and the timer cancels itself
						// on SUCCESS or FAIL.
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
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
						break;
					default:
						// Not yet sent: sendMsgInBackground shows the spinner and sends the
						// message.
						sendMsgInBackground(message, holder);
				}
				break;
			default:
			}
			return;
		}
	}
	
	/**
	 * Click handler for image rows. It opens ShowBigImageActivity with the file's Uri when the
	 * full image, found through ImageUtils.getImagePath of the remote URL, exists locally;
	 * otherwise it passes the secret and the remote URL so that the image can be fetched. A
	 * received one-to-one message is also read-acked once.
	 */
	private class clickImageView implements View.OnClickListener {
        private ImageMessageBody imgBody;
        private EMMessage message;
        public clickImageView(ImageMessageBody imgBody,EMMessage message){
            this.imgBody=imgBody;
            this.message=message;
        }

        @Override
        public void onClick(View v) {
            File file=null;
            Intent intent = new Intent(context, ShowBigImageActivity.class);
            // A null remote URL leaves file null, so the else branch runs and puts a null
            // "remotepath".
            if(imgBody.getRemoteUrl()!=null){
                file=new File(ImageUtils.getImagePath(imgBody.getRemoteUrl()));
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
            // isAcked is set only after ackMessageRead returns, so a failed receipt is tried again
            // on the next click.
            if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked && message.getChatType() != ChatType.GroupChat) {
                try {
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    message.isAcked = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            context.startActivity(intent);
        }
    }

	/**
	 * On a cache hit, sets the cached thumbnail and a click handler that opens ShowBigImageActivity. On a
	 * miss, LoadImageTask loads it instead. Always returns true.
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
					// Existence is checked only at click time, so a full image saved after binding
					// is used without a rebind.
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
						// Here the "remotepath" extra carries the remoteDir argument, for example
						// IMAGE_DIR or null, not the image URL.
						intent.putExtra("remotepath", remote);
					}
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked && message.getChatType() != ChatType.GroupChat) {
						try {
							EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
							message.isAcked = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					context.startActivity(intent);
				}
			});

		} else {
			// On a cache miss, the same paths, remoteDir, chat type, view, context and message are
			// passed to LoadImageTask.
			new LoadImageTask().execute(thumbernailPath, localFullSizePath, remote, message.getChatType(), iv, context, message);
		}

		return true;
	}

	/**
	 * Holds the child views of one inflated row. Fields that the row's layout does not have stay
	 * null, which is why getView null-checks sendAckTv and sendDeliverTv.
	 */
	public static class ViewHolder {
		TextView timestampTv;
		ImageView headViewIv;
        RoundImageView headViewIvRound;
		TextView titleTv;
		ProgressBar progressBar;
		ProgressBar progressBar2;
		ImageView pictureIv;
		TextView percentageTv;
		TextView voiceLen;
		ImageView voiceIv;
		ImageView stausIv;
		ProgressBar progressVoice;
		ImageView readStatus;
		TextView sendAckTv;
		TextView sendDeliverTv;
        LinearLayout loadingll;

        ImageView fileImageView;
        TextView fileNameTv;
        TextView fileSizeTv;
        TextView filedownloadStateTv;
        LinearLayout fileLl;
    }

	/**
	 * 发送图片消息
	 * 
	 * @param message
	 */
	private void sendPictureMessage(final EMMessage message, final ViewHolder holder) {
		// Shows the loading area at "0%" and sends the message. Its callbacks run on the UI thread
		// and update this holder: the percentage on progress, both indicators hidden on success,
		// and the status icon shown on error.
		try {
			String to = message.getTo();

            holder.loadingll.setVisibility(View.VISIBLE);
			holder.stausIv.setVisibility(View.GONE);
            holder.percentageTv.setText("0%");

			long currentTime = System.currentTimeMillis();
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					Log.d(TAG, "send image message successfully");
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            holder.percentageTv.setVisibility(View.GONE);
							holder.progressBar2.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onError(int code, String error) {

					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.progressBar2.setVisibility(View.GONE);
                            holder.percentageTv.setVisibility(View.GONE);
                            holder.stausIv.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onProgress(final int progress, String status) {

					((Activity) context).runOnUiThread(new Runnable() {
						@Override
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
	 * Shows the loading area and attaches a download callback to the file body. On success it
	 * hides the loading area and redraws, and on progress it updates the percentage of image rows.
	 */
	private void showDownloadImageProgress(final EMMessage message, final ViewHolder holder) {

		FileMessageBody msgbody = (FileMessageBody) message.getBody();

		holder.loadingll.setVisibility(View.VISIBLE);
		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        if (message.getType() == EMMessage.Type.IMAGE) {
                            holder.loadingll.setVisibility(View.GONE);
                        }
                        // Redraws every row, so this message is bound again with its finished
                        // status and its thumbnail gets loaded.
                        notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onError(int code, String message) {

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
		});

	}

    /**
     * Hides the failure icon, shows the spinner, and sends the message. Success and error both end
     * in updateSendedView, which lets the next bind read the final status.
     */
    public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
		holder.stausIv.setVisibility(View.GONE);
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
	 * Runs on the UI thread. VIDEO rows get voiceLen hidden, and a SUCCESS status hides the
	 * spinner. The full redraw then lets handleMessage show the final state, for example the
	 * status icon on FAIL.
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
}
