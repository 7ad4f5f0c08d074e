/*
 * Collects a free-text feedback message and posts it to the feedback endpoint. onCreate shows the
 * title-bar back and submit buttons and attaches a watcher that keeps a remaining-character
 * counter in step with the text. The submit button checks the text, opens a progress dialog, sends
 * userId and msg as a JSON body, and closes the screen once the server reports success.
 */
package com.dorraria.te.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.BaseResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.DialogUtils;

import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button back;
	@JUIView(id = R.id.titlebar_title_tv, onClickListener = true)
	private TextView title;
	@JUIView(id = R.id.titlebar_right_btn, onClickListener = true)
	private Button save;
	@JUIView(id = R.id.feedback_msg)
	private EditText msg;
	@JUIView(id = R.id.feedback_msg_count)
	private TextView msgCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		title.setText("意见建议");
		back.setVisibility(View.VISIBLE);
		save.setVisibility(View.VISIBLE);

		msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows 150 minus the current length, so 20 typed characters give 130; appending
				// "" makes this the CharSequence overload of setText rather than the int overload,
				// which would treat the number as a resource id.
				msgCount.setText(150 - s.length() + "");
			}
		});
	}

	@Override
	public void viewOnClickListener(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			finish();
			break;
		case R.id.titlebar_right_btn:
			String msgStr = msg.getText().toString();
			// Whitespace-only input counts as empty, so nothing is sent and the screen stays open.
			if (StringUtil.isEmptyWithTrim(msgStr)) {
				showShortToast("请填写反馈意见");
				return;
			}
			// The progress dialog opened here is dismissed in both the success and the error
			// callback.
			DialogUtils.create(this);
			Map<String, Object> paramMap = HttpCore
					.getDefaultParam(FeedbackActivity.this);
			paramMap.put("userId", getAppApplication().userBean.userId);
			paramMap.put("msg", msgStr);
			JCall.JsonResultRequest(Method.POST,
					Conf.Url.GetUrLPath(Conf.Url.HTTPURL_FEEDBACK), JSON
							.toJSONString(paramMap), BaseResult.class,
					new Response.Listener<BaseResult>() {
						@Override
						public void onResponse(BaseResult response) {
							DialogUtils.dismiss();
							// The server signals success with result "1", compared ignoring case;
							// any other value shows the server's msg text and keeps the typed
							// message for another try.
							if ("1".equalsIgnoreCase(response.result)) {
								showShortToast("反馈意见已成功提交");
								msg.setText("");
								finish();
							} else {
								showShortToast(response.msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							DialogUtils.dismiss();
							// A network failure also leaves the message in place, so the user can
							// tap submit again.
							showShortToast(R.string.net_error);
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
