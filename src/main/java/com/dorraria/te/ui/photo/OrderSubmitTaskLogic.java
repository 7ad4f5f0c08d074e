/*
 * Background task that submits a question order. The constructor stores the request fields, and
 * doInBackground posts them, with an optional file, to the submit-question URL. On a "1" result,
 * onPostExecute copies the returned IM balance figures into PApplication and calls the optional
 * success listener; otherwise it shows a toast. The wait dialog is shown in onPreExecute and
 * closed in onPostExecute.
 */
package com.dorraria.te.ui.photo;

import android.content.Context;
import android.os.AsyncTask;

import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.PApplication;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.QuickDefinedResult;
import com.dorraria.te.utils.DialogUtils;

import java.io.File;
import java.util.Map;

public class OrderSubmitTaskLogic extends AsyncTask<String, String, Boolean> {

	private String type;
	private String srcLan;
	private String tarLan;
	private String filePath;
	private String issue;
	private String length;
	private String sceneId;
	private Context context;
	/**
	 * Written in doInBackground and read in onPostExecute. If it is null, the post returned
	 * nothing.
	 */
	private QuickDefinedResult quickDefinedresult;
	private SubmitSuccessListener submitSuccessListener;
	/**
	 * 提交回调函数
	 */
	public interface SubmitSuccessListener
	{
		/**
		 * 提交成功后做的事情
		 */
		public void successDo();
	}
	/**
	 * The parameter order (issue, filePath, length, sceneId, then the languages) differs from the
	 * field order, so callers must pass arguments by position carefully.
	 */
	public OrderSubmitTaskLogic(Context context, String type, String issue,
			String filePath, String length,String sceneId, String srcLan, String tarLan, SubmitSuccessListener submitSuccessListener)
	{
		super();
		this.context = context;
		this.type = type;
		this.issue = issue;
		this.srcLan = srcLan;
		this.tarLan = tarLan;
		this.filePath = filePath;
		this.sceneId = sceneId;
		this.length = length;
		this.submitSuccessListener = submitSuccessListener;
	}

	@Override
	protected void onPreExecute()
	{
		DialogUtils.create(context);
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		File file = null;
		// A null, empty or whitespace-only path sends the post with no file.
		if (!StringUtil.isEmptyWithTrim(filePath))
		{
			file = new File(filePath);
		}

		// Fallback applies only when a language is exactly the empty string; null does not trigger
		// it. Both are then replaced together, so srcLan "" with tarLan set still uses the user's
		// language and the app's target language for both.
		if ("".equalsIgnoreCase(srcLan) || "".equalsIgnoreCase(tarLan))
		{
			srcLan = PApplication.application.userBean.langId;
			tarLan = PApplication.application.tarLangId;
		}

		Map<String, Object> param = HttpCore.getDefaultParam(context);
		param.put("userId", PApplication.application.userBean.userId);
		param.put("issue", issue);
		param.put("type", type);
		param.put("sceneId", sceneId);
		param.put("srcLang", srcLan);
		param.put("from", "2");
		param.put("tarLang", tarLan);
		param.put("length", length);
		param.put("address", PApplication.application.address);

		// This post runs on the worker thread.
		quickDefinedresult = HttpCore.post(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SUBMITQUESTION), file, param, QuickDefinedResult.class, context);
		// Always returns true; success or failure is decided in onPostExecute from
		// quickDefinedresult.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// 关闭等待框
		DialogUtils.dismiss();
		if (quickDefinedresult == null)
		{
			ToastUtil.showShort(context, R.string.net_error);
		}
		else
		{
			if ("1".equalsIgnoreCase(quickDefinedresult.result))
			{
				// On success, the six balance and count values from data.IM replace the
				// application-wide ones before the listener runs.
				PApplication.application.remainTime = quickDefinedresult.data.IM.remainTime;
				PApplication.application.freeTime = quickDefinedresult.data.IM.freeTime;
				PApplication.application.availableFreeTime = quickDefinedresult.data.IM.availableFreeTime;
				PApplication.application.remainMoney = quickDefinedresult.data.IM.remainMoney;
				PApplication.application.remainMoneyTime = quickDefinedresult.data.IM.remainMoneyTime;
				PApplication.application.remainCount = quickDefinedresult.data.IM.remainCount;
				if (submitSuccessListener != null)
				{
					submitSuccessListener.successDo();
				}
			}
			else
			{
				ToastUtil.showShort(context, quickDefinedresult.msg);
			}
		}
	}

}
