/*
 * Shows one chat session's message history in a pull-to-refresh list, driven by intent extras
 * naming the peer IM id, the session id and a history flag. In history mode onCreate reads up to
 * 20 messages older than lastMsgId from the Easemob local database. If that page is empty, it
 * pages the session from the server through loadData; otherwise loadConversationData keeps only
 * messages whose sessionId attribute matches. The listener attached at that point decides which
 * source later pull-downs use. Both paths share mintStart and isNoMoreMsg: a full page of 20
 * advances mintStart by 20, and a shorter page sets isNoMoreMsg, which stops further loading.
 */
package com.dorraria.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.im.adapter.ChatMessageAdapter;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.ChatHistoryListResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatHistoryActivity extends BaseActivity{
	@JUIView(id=R.id.chat_history_list)
	private PullToRefreshListView chatHistoryListView;
	/**
	 * Local conversation with toChatUsername; set only in history mode and used as the source for
	 * older local pages.
	 */
	private EMConversation conversation;
	private String lastMsgId;
	private boolean history = false;
	private List<EMMessage> messages;
	/**
	 * Offset of the next page, moved in steps of pagesize by both loaders; loadData sends it as
	 * start and clears its lists while it is still 0.
	 */
	private int mintStart = 0;
	/**
	 * Once true, both loaders show the no-more-messages toast instead of adding rows.
	 */
	private boolean isNoMoreMsg = false;
	private String sessionId = "";
	@JUIView(id=R.id.titlebar_left_btn,onClickListener=true)
	private Button LeftButton;
	@JUIView(id=R.id.titlebar_title_tv)
	private TextView title;
	private ChatMessageAdapter chatMessageAdapter;
	/**
	 * Adapter over messagesList for the local path, while chatMessageAdapter shows chathisoryList
	 * for the server path.
	 */
	private ChatMessageAdapter chatMessageAdapterCon;
	private String toChatUsername = "";
	private final int pagesize = 20;
	private String userphotoStr = "";
	private InnerRecevier mInnerRecevier = null;
	private List<EMMessage> chathisoryList = new ArrayList<EMMessage>();
	private List<EMMessage> messagesList = new ArrayList<EMMessage>();
	/**
	 * Scratch list used to rebuild chathisoryList with an older server page placed in front.
	 */
	private List<EMMessage> list = new ArrayList<EMMessage>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_history_activity);
		title.setText("即时译");
		toChatUsername = getIntent().getStringExtra("trIMId");
		sessionId = getIntent().getStringExtra("sessionId");
		history = getIntent().getBooleanExtra("history", false);
		userphotoStr = getAppApplication().userBean.photo;
		if(history){
			this.lastMsgId = getIntent().getStringExtra("lastMsgId");
			// Loads stored conversations so that getConversation finds this peer's saved messages.
			EMChatManager.getInstance().loadAllConversations();
			conversation = EMChatManager.getInstance().getConversation(toChatUsername);
			// Returns messages older than lastMsgId, at most 20; the lastMsgId message itself is
			// appended below when the page lacks it, so it shows as the newest row.
			messages = conversation.loadMoreMsgFromDB(lastMsgId,pagesize);
			if(messages.size()==0){
				//无历史记录的时候访问服务器历史记录
				loadData(true,null);
				// With no local page, later pull-downs also fetch from the server.
				chatHistoryListView.setOnRefreshListener(onRefreshListenerData);
			}else{
				if(mintStart  == 0){
					messagesList.clear();
					EMMessage lastmessage = EMChatManager.getInstance().getMessage(lastMsgId);
					if(messages != null && !messages.contains(lastmessage)){
						messages.add(lastmessage);
					}
				}
				loadConversationData(messages,false);
				chatHistoryListView.setOnRefreshListener(onRefreshListenerConversationData);
			}
		}
		// Registered in both modes; onDestroy unregisters it and ignores any exception from that
		// call.
		mInnerRecevier = new InnerRecevier();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mInnerRecevier, myIntentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mInnerRecevier);
		}catch (Exception e){}
	}
	
	private OnRefreshListener2<View> onRefreshListenerConversationData = new OnRefreshListener2<View>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
			// A null list marks a pull-down, which loads the page older than the first shown row.
			loadConversationData(null,true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
			// Pull-up loads nothing and only ends the refresh animation.
			if (chatHistoryListView.isRefreshing()) {
				chatHistoryListView.post(new Runnable() {
					@Override
					public void run() {
						chatHistoryListView.onRefreshComplete();
					}
				});
			}
		}
	};
	
	/**
	 * 加载下拉回话中数据  加载本地数据库数据
	 * @param messages
	 * @param isDownRefresh
	 */
	public void loadConversationData(List<EMMessage> messages,boolean isDownRefresh){
		// The refresh is ended through a posted runnable, so it runs after the current call
		// returns.
		if (chatHistoryListView.isRefreshing()) {
			chatHistoryListView.post(new Runnable() {
				@Override
				public void run() {
					chatHistoryListView.onRefreshComplete();
				}
			});
		}
		//判断是否已无更多消息,或者本次没有数据
		if(isNoMoreMsg || (messages !=null && messages.size() == 0)){
			super.showToastShort(R.string.no_more_msg);
		}else{
			int shownBefore = messagesList.size();
			if(isDownRefresh && messages == null){
				// Anchors on the first shown row, so chatMessageAdapterCon must already exist and
				// hold a row.
				List<EMMessage> msglist = conversation.loadMoreMsgFromDB(chatMessageAdapterCon.getItem(0).getMsgId(),pagesize);
				// Current rows are saved and re-added after the older page, keeping time order:
				// shown [m21..m40] plus an older page m1..m20 gives [m1..m40].
				List<EMMessage> msg = new ArrayList<EMMessage>();
				msg.addAll(messagesList);
				messagesList.clear();
				for(EMMessage emMessage : msglist){
					// A message without a sessionId attribute makes this call throw; the catch
					// skips that message.
					try {
						if(emMessage.getStringAttribute("sessionId").equalsIgnoreCase(sessionId)){
							messagesList.add(emMessage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				messagesList.addAll(msg);
			}else{
				for(EMMessage emMessage : messages){
					try {
						if(emMessage.getStringAttribute("sessionId").equalsIgnoreCase(sessionId)){
							messagesList.add(emMessage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The adapter holds messagesList itself, so later changes appear after
			// notifyDataSetChanged.
			if(chatMessageAdapterCon == null){
				chatMessageAdapterCon = new ChatMessageAdapter(this, toChatUsername, messagesList,userphotoStr);
				chatHistoryListView.setAdapter(chatMessageAdapterCon);
			}else{
				chatMessageAdapterCon.notifyDataSetChanged();
			}
			// Only the first load scrolls to the newest row; a pull-down keeps the current
			// position.
			if(!isDownRefresh){
				chatHistoryListView.getRefreshableView().setSelection(messagesList.size());
			}
			// Same paging rule, counting the messages of this session that this page added. A page
			// of fewer than 20 means the session's first message, or an earlier session, is reached.
			if(messagesList.size()-shownBefore>=pagesize){
				mintStart+=pagesize;
			}else{
				isNoMoreMsg = true;
			}
		}
	}

	/**
	 * 加载数据  加载历史记录   
	 */
	public void loadData(final boolean flag,final List<EMMessage> messagesList) {
		if(flag){
			DialogUtils.create(this);
		}
		Map<String, Object> param = HttpCore.getDefaultParam(this);
		param.put("userId", getAppApplication().userBean.userId);
		param.put("start", mintStart+"");
		param.put("pageSize", pagesize + "");
		param.put("sessionId",sessionId);
		JCall.JsonResultRequest(Method.POST,
				Conf.Url.GetUrLPath(Conf.Url.HTTPURL_CHATHISTORYLIST),
				JSON.toJSONString(param), ChatHistoryListResult.class,
				new Response.Listener<ChatHistoryListResult>() {
					@Override
					public void onResponse(
							ChatHistoryListResult historyResult) {
						if(flag){
							DialogUtils.dismiss();
						}
						if (chatHistoryListView.isRefreshing()) {
							chatHistoryListView.onRefreshComplete();
						}
						// isNoMoreMsg is checked only in the response, so the request is still
						// sent.
						if (isNoMoreMsg) {
							showToastShort(R.string.no_more_msg);
						}else if (historyResult != null&& "1".equalsIgnoreCase(historyResult.result)) {
							if (mintStart == 0) {
								chathisoryList.clear();
								list.clear();
							}
							if(historyResult.data.getEmMsmList().size()==0){
								ToastUtil.showShort(ChatHistoryActivity.this, "网络不给力");
							}
							if(!flag){
								list.clear();
								list.addAll(historyResult.data.getEmMsmList());
								// With a null or empty argument, the older server page goes before
								// the current rows: shown [s1..s20] plus page [o1..o20] gives
								// [o1..o20, s1..s20].
								list.addAll(messagesList!=null?(messagesList.size()==0?chathisoryList:messagesList):chathisoryList);
								chathisoryList.clear();
								chathisoryList.addAll(list);
							}else{
								chathisoryList.addAll(historyResult.data.getEmMsmList());
							}
							if(chatMessageAdapter == null){
								chatMessageAdapter = new ChatMessageAdapter(ChatHistoryActivity.this, toChatUsername, chathisoryList,userphotoStr);
								chatHistoryListView.setAdapter(chatMessageAdapter);
							}else{
								chatMessageAdapter.notifyDataSetChanged();
							}
							if(flag){
								chatHistoryListView.getRefreshableView().setSelection(chathisoryList.size());
							}
							// The page is counted from data.list; 20 or more entries advance
							// mintStart by 20.
							if(historyResult.data.list.size()>=pagesize){
								mintStart+=pagesize;
							}else{
								isNoMoreMsg = true;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The dialog is dismissed only when this call created it.
						if(flag){
							DialogUtils.dismiss();
						}
						if (chatHistoryListView.isRefreshing()) {
							chatHistoryListView.onRefreshComplete();
						}
						ToastUtil.showShort(ChatHistoryActivity.this, R.string.net_error);
					}
				});

	}

	private OnRefreshListener2<View> onRefreshListenerData = new OnRefreshListener2<View>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
			// Each pull-down requests the next older server page at the current mintStart.
			loadData(false,null);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
			if (chatHistoryListView.isRefreshing()) {
				chatHistoryListView.post(new Runnable() {
					@Override
					public void run() {
						chatHistoryListView.onRefreshComplete();
					}
				});
			}
		}
	};
	
	@Override
	public void viewOnClickListener(View v) {
		super.viewOnClickListener(v);
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes only in history mode; the stop broadcast is sent either way.
		if(history){
			finish();
		}
		//发送广播，  暂停音乐的播放
		Intent intent2 = new Intent("stopMediaPlayer");
		sendBroadcast(intent2);
	}
	
	class InnerRecevier extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// Some close-dialog broadcasts carry no reason, so it is checked for null before
				// the comparison.
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						// 表示按了home键,程序到了后台
						Intent intent2 = new Intent("stopMediaPlayer");
						sendBroadcast(intent2);
					} 
				}
			}
		}
	}
}
