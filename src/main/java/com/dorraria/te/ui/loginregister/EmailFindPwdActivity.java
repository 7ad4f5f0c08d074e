/*
 * Lets a user ask for a password reset by email, guarded by an image captcha. The captcha loads
 * when the screen opens and again each time the image is tapped. Submitting checks the email and
 * captcha fields, then posts the email, a fixed type of "2" and the captcha text to the
 * forgotten-password endpoint. On success an alert shows the server's message with a button that
 * opens the login screen. A failure result shows the server message, and a network error shows a
 * generic toast.
 */
package com.dorraria.te.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ValidateUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.PwdResult;
import com.dorraria.te.http.result.VerificationResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.DialogUtils;
import com.dorraria.te.widge.PSAlertView;

import java.util.Map;

/**
 * 使用邮箱找回密码
 */
public class EmailFindPwdActivity extends BaseActivity {
	// 一些控件
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button back;
	@JUIView(id = R.id.titlebar_title_tv)
	private TextView title;
	@JUIView(id = R.id.email_find_phone)
	private EditText email;
	@JUIView(id = R.id.email_find_captcha)
	private EditText emailCaptcha;
	@JUIView(id = R.id.email_find_captcha_verification, onClickListener = true)
	private ImageView emailVerification;
	@JUIView(id = R.id.email_find_submit, onClickListener = true)
	private Button emailSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_find_pwd);
		back.setVisibility(View.VISIBLE);
		title.setText("邮箱找回");
		// 默认加载验证码
		getVerification();
	}

	@Override
	public void viewOnClickListener(View v) {
		// The base handler runs first, then this screen's own cases.
		super.viewOnClickListener(v);
		switch (v.getId()) {
		case R.id.titlebar_left_btn:// 返回事件
			finish();
			break;

		case R.id.email_find_captcha_verification:// 更换验证码
			getVerification();
			break;

		case R.id.email_find_submit:// 提交
			// The checks run in order: empty email, bad email format, empty captcha. The first one
			// that fails shows its toast and returns, so submit runs only when all three pass.
			if (TextUtils.isEmpty(email.getText().toString())) {
				showShortToast(R.string.find_email_msg);
				return;
			} else if (!ValidateUtil
					.validateEmail(email.getText().toString())) {
				showShortToast(R.string.verfy_email_msg);
				return;
			} else if (TextUtils.isEmpty(emailCaptcha.getText().toString())) {
				showShortToast(R.string.find_captcha_msg);
				return;
			} else
				submit();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void getVerification() {
		// The request body holds only the default parameters, with nothing from the form.
		JCall.JsonResultRequest(
				Method.POST,
				Conf.Url.GetUrLPath(Conf.Url.HTTPURL_GETVERIFYCODE),
				JSON.toJSONString(HttpCore.getDefaultParam(this)),
				VerificationResult.class,
				new Response.Listener<VerificationResult>() {
					@Override
					public void onResponse(VerificationResult result) {
						if ("1".equalsIgnoreCase(result.result + "")) {
							// A null or blank image address leaves the current captcha image in
							// place.
							if (result.data.image != null
									&& !StringUtil
											.isEmptyWithTrim(result.data.image)) {
								JCall.loadImage(result.data.image,
										emailVerification,
										R.drawable.image_default,
										R.drawable.image_default);
							}
						} else
							showShortToast(result.msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						showShortToast(R.string.net_error);
					}
				});
	}

	public void submit() {
		DialogUtils.create(this);
		Map<String, Object> param = HttpCore.getDefaultParam(this);
		// The email is trimmed before sending, but the captcha is sent exactly as typed.
		param.put("email", email.getText().toString().trim());
		param.put("type", "2");
		param.put("verifyCode", emailCaptcha.getText().toString());
		DialogUtils.create(this);
		JCall.JsonResultRequest(Method.POST,
				Conf.Url.GetUrLPath(Conf.Url.HTTPURL_FORGOTPWD),
				JSON.toJSONString(param), PwdResult.class,
				new Response.Listener<PwdResult>() {
					@Override
					public void onResponse(final PwdResult result) {
						// The dialog is closed before the result is checked, so it closes on both
						// success and failure results.
						DialogUtils.dismiss();
						if ("1".equalsIgnoreCase(result.result + "")) {
							PSAlertView
									.showAlertView(
											EmailFindPwdActivity.this,
											result.data.msg,
											null,
											null,
											"返回登录",
											new PSAlertView.OnAlertViewClickListener() {

												@Override
												public void OnAlertViewClick() {
													// Opens the login screen from the alert button; this
													// activity is not finished here.
													startActivity(new Intent(
															EmailFindPwdActivity.this,
															LoginActivity.class));
												}
											}, null, null, true).show();
						} else
							showShortToast(result.msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network error closes the dialog and shows the generic network message.
						DialogUtils.dismiss();
						showShortToast(R.string.net_error);
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
