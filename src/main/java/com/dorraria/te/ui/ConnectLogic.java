/*
 * Opens and closes a server-side connection session with two POST requests and keeps the shared
 * PApplication object in step with the server's answer. Both methods show a progress dialog, send
 * HttpCore's default parameters plus their own, and hide the dialog when a response or error
 * arrives. On result code "1", openConnect registers the given receiver and copies the connection
 * id and balance counters into the application, and closeConnect unregisters that receiver and
 * refreshes the same counters. Either method then calls the optional listener. Any other result
 * shows the server's message as a toast, and a network error shows the net_error toast.
 */
package com.dorraria.te.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.PApplication;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.CloseConnectResult;
import com.dorraria.te.http.result.ConnectResult;
import com.dorraria.te.ui.loginregister.LoginLogic;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.utils.DialogUtils;

import java.util.Map;

public class ConnectLogic {

	LoginLogic.LoginListener loginSuccessListener;

	/**
	 * Sends the scene code and source and target language ids, plus the application's current
	 * IMId. The listener may be null.
	 */
	public static void openConnect(String sceneType, String srcLanId, String targetLanId,
			final Activity context, final PApplication application,
			final BroadcastReceiver imReceiver, final PopupWindowListener listener) {
		// Creating the dialog on the UI thread, and dismissing it the same way below, lets this
		// method be called from a worker thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtils.create(context);
			}
		});
		Map<String, Object> param = HttpCore.getDefaultParam(context);
		param.put("scene", sceneType);
		param.put("srcLanId", srcLanId);
		param.put("targetLanId", targetLanId);
		param.put("IMId", application.imId);
		String url = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_OPENCONNECTION);
		JCall.JsonResultRequest(Method.POST, url, JSON.toJSONString(param),
				ConnectResult.class, new Response.Listener<ConnectResult>() {

					@Override
					public void onResponse(ConnectResult result) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtils.dismiss();
							}
						});
						// Putting the literal first means a null result code takes the else branch
						// instead of throwing.
						if ("1".equalsIgnoreCase(result.result)) {
							// 注册一个监听连接状态的listener
							IntentFilter intentFilter = new IntentFilter();
							// The receiver gets both IM command-message broadcasts and the order
							// list's open-connect update. It stays registered until a successful
							// closeConnect unregisters it.
							intentFilter.addAction(EMChatManager
									.getInstance()
									.getCmdMessageBroadcastAction());
							intentFilter.addAction(OrderFormListActivity.BROADCAST_UPDATE_OPEN_CONNECT);
							context.registerReceiver(imReceiver, intentFilter);
							// 存储连接ID
							application.id = result.data.id;
							application.onlineCount = result.data.onlineCount;
							application.remainTime = result.data.remainTime;
							application.freeTime = result.data.freeTime;
							application.availableFreeTime = result.data.availableFreeTime;
							application.remainMoney = result.data.remainMoney;
							application.remainCount = result.data.remainCount;
							application.remainMoneyTime = result.data.remainMoneyTime;

							if (listener != null) {
								listener.successDo();
							}
						} else {
							final String msg = result.msg;
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showShort(context, msg);
								}
							});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 取消进度条
								DialogUtils.dismiss();
								ToastUtil.showShort(context, R.string.net_error);
							}
						});
					}
				});
	}
	/**
	 * 关闭连接
	 * @param context
	 * @param application
	 * @param type
	 * @param evaluation
	 * @param sessionId
	 * @param questionId
	 * @param trIMId
	 * @param imReceiver
	 * @param listener
	 */
	public static void closeConnect(final Context context, final PApplication application, String type, String evaluation,String sessionId,String questionId, String trIMId,
				final BroadcastReceiver imReceiver, final PopupWindowListener listener) {
		// For id, sessionId and trIMId, the application's value wins and the argument is used only
		// when that value is null.
		String url = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_CLOSECONNECTION);

		// 显示进度
		if (context != null) {
			DialogUtils.create(context);
		}

		Map<String, Object> param = HttpCore.getDefaultParam(context);
		// For example, with application.id "42" and questionId "7" the request carries "42". It
		// carries "7" only when application.id is null.
		param.put("id", application.id != null ? application.id : questionId);
		param.put("sessionId", application.sessionId != null ? application.sessionId : sessionId);
		param.put("trIMId", application.interpreter.trIMId != null ? application.interpreter.trIMId : trIMId);
		param.put("IMId", application.imId);
		param.put("type", type);
		param.put("evaluation", evaluation);
		JCall.JsonResultRequest(Method.POST, url, JSON.toJSONString(param),
				CloseConnectResult.class, new Response.Listener<CloseConnectResult>() {
					@Override
					public void onResponse(CloseConnectResult result) {
						if (context != null) {
							DialogUtils.dismiss();
						}
						if ("1".equalsIgnoreCase(result.result)) {
							// The receiver must be the one registered on this same context by
							// openConnect, or Android throws IllegalArgumentException.
							if (imReceiver != null) {
								context.unregisterReceiver(imReceiver);
							}
							// The server's imId replaces the cached one, so the next openConnect
							// sends the new IMId.
							application.imId = result.data.imId;
							application.remainTime = result.data.remainTime;
							application.freeTime = result.data.freeTime;
							application.availableFreeTime = result.data.availableFreeTime;
							application.remainMoney = result.data.remainMoney;
							application.remainMoneyTime = result.data.remainMoneyTime;
							application.remainCount = result.data.remainCount;
							if (listener != null) {
								listener.successDo();
							}
						} else {
							ToastUtil.showShort(context, result.msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (context != null) {
							DialogUtils.dismiss();
						}
						ToastUtil.showShort(context, R.string.net_error);
					}
				});
	}

	/**
	 * Called only after the server returns "1" and the application fields have been updated.
	 */
	public interface PopupWindowListener {
		void successDo();
	}
}
