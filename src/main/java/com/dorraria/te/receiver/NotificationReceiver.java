/*
 * Routes JPush broadcast intents by their action. A custom message with content type "1" is parsed
 * into a NotificationBean, its fields are copied into the shared PApplication session and
 * interpreter state, and then an open-connect broadcast is sent. Type "2" forwards a close request
 * to ChatActivity or OrderFormListActivity, whichever has its static receiver flag set. An opened
 * notification whose extras carry from "TE" stores scene type "1" and starts the start screen or
 * the order list, depending on whether a user id is present. Every other action is only logged.
 */
package com.dorraria.te.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletec.jfk.util.LogUtil;
import com.lorletec.jfk.util.StringUtil;
import com.dorraria.im.ChatActivity;
import com.dorraria.te.PApplication;
import com.dorraria.te.http.bean.NotificationBean;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.StartAndExitActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;

public class NotificationReceiver extends BroadcastReceiver {
	private static final String TAG = "NotificationReceiver";

	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {

		// The NotificationManager is fetched only on the first broadcast this receiver instance
		// handles and is kept for later ones.
		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			LogUtil.d(TAG, "JPush用户注册成功");

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.d(TAG, "接受到推送下来的自定义消息");

			// The content type picks the branch below, compared ignoring case; any other value,
			// including null, falls through with nothing done.
			String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			String JSONMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			
			Log.d("PushDebug", "type="+type+"JSONMsg"+JSONMsg);
			
			// 启动IM
			if ("1".equalsIgnoreCase(type)) {
				NotificationBean bean = JSON.parseObject(JSONMsg,
						NotificationBean.class);
				notifyIM(context, bean);
			}else if("2".equalsIgnoreCase(type)){	//IM未完成情况下终止服务
				// ChatActivity's flag is checked first, so if both flags are set only the chat
				// screen gets the close broadcast, with the raw JSON under the extra "interpter";
				// if neither is set, nothing is sent.
				if (ChatActivity.ISCHATING_RECEIVER) {					
					Intent closeActivityIntent = new Intent(
							"closeactivity");
					closeActivityIntent.putExtra("interpter", JSONMsg);
					context.sendBroadcast(closeActivityIntent);				
				}else if (OrderFormListActivity.ORDERFORMLISTACTIVITY_RECEIVER) {					
					Intent closeIMConnectIntent = new Intent(
							OrderFormListActivity.BROADCAST_UPDATE_CLOSE_CONNECT);
					context.sendBroadcast(closeIMConnectIntent);				
				}
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.d(TAG, "接受到推送下来的通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			LogUtil.d(TAG, "用户点击打开了通知");

			String notificationExtras = bundle
					.getString(JPushInterface.EXTRA_EXTRA);
			JSONObject json = JSON.parseObject(notificationExtras);
			// The notification's extras are optional. Without them json is null, so from is null,
			// "TE".equalsIgnoreCase(null) is false, and no screen is launched.
			String from = json == null ? null : (String)json.get("from"); // 没带附加数据的通知
			
			if("TE".equalsIgnoreCase(from)){ //如果是专业eye的话，进入专业eye
				SPManage.setSceneType(context, "1");
				PApplication tempApp = PApplication.application;
				 // The user counts as not logged in when userBean is null, its userId is null, or
				 // the id is blank after trimming; such a user goes to StartAndExitActivity
				 // instead of the order list.
				 if(null == tempApp.userBean
				 ||null == tempApp.userBean.userId
	                 ||StringUtil.isEmptyWithTrim(tempApp.userBean.userId)){
					 Intent mIntent = new Intent(context, StartAndExitActivity.class);
		             mIntent.putExtras(bundle);
		             // FLAG_ACTIVITY_NEW_TASK is needed because the context here belongs to a
		             // receiver, not an activity, and the notification extras ride along in the
		             // intent.
		             mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		             context.startActivity(mIntent);
				 }else{
					 Intent mIntent = new Intent(context, OrderFormListActivity.class);
		             mIntent.putExtras(bundle);
		             mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		             context.startActivity(mIntent);
				 }
			}
			
		} else {
			LogUtil.d(TAG, "Unhandled intent - " + intent.getAction());
		}

	}

	/**
	 * The bean's fields are written into app.sessionId and app.interpreter before the broadcast,
	 * so whatever handles BROADCAST_UPDATE_OPEN_CONNECT already sees the new session and
	 * interpreter values.
	 */
	public void notifyIM(Context context, NotificationBean bean) {
		PApplication app = ((PApplication) context.getApplicationContext());
		app.sessionId = bean.sessionId;
		app.interpreter.trId = bean.trId;
		app.interpreter.nickName = bean.nickName;
		app.interpreter.photo = bean.photo;
		app.interpreter.fav = bean.fav;
		app.interpreter.helpCount = bean.helpCount;
		app.interpreter.trIMId = bean.trIMId;

		Intent mIntent = new Intent(OrderFormListActivity.BROADCAST_UPDATE_OPEN_CONNECT);
		context.sendBroadcast(mIntent);
	}

}
