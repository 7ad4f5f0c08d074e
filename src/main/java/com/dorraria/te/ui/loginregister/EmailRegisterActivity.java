/*
 * Registers an account that uses an email as the username. It checks the form fields in a fixed
 * order, then posts userName and userPwd to the register endpoint. On success it stores the
 * returned user on the application and starts IM, chat and push with the returned data. It also
 * saves the entered credentials to shared preferences, opens the order list with showDialogMsg
 * set, and closes. The title-bar back button and the system back key both return to
 * RegisterActivity and close this screen.
 */
package com.dorraria.te.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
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
import com.lorletec.jfk.util.ValidateUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.PApplication;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.RegisterResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.utils.DialogUtils;
import com.dorraria.te.utils.Utils;

import java.util.Map;

/**
 * 邮箱注册类
 *
 */
public class EmailRegisterActivity extends BaseActivity {

 // 返回键
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button back;
	// 标题栏标题
	@JUIView(id = R.id.titlebar_title_tv)
	private TextView title;

	// 注册用户名
	@JUIView(id = R.id.email_register_username)
	private EditText username;
	// 注册密码
	@JUIView(id = R.id.email_register_password)
	private EditText password;
	// 确认注册密码
	@JUIView(id = R.id.email_register_repass)
	private EditText repass;
	// 提交按钮
	@JUIView(id = R.id.email_register_submit, onClickListener = true)
	private Button registerSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_register);
		back.setVisibility(View.VISIBLE);
		title.setText("邮箱注册");
	}

	@Override
	public void viewOnClickListener(View v) {
		switch (v.getId()) {
		// Goes back by starting RegisterActivity directly instead of only finishing.
		case R.id.titlebar_left_btn:
			startActivity(new Intent(EmailRegisterActivity.this,
					RegisterActivity.class));
			finish();
			break;
		case R.id.email_register_submit:
			final String registerUsernameString = username.getText()
					.toString();
			final String registerPassString = password.getText().toString();
			String registerRepassString = repass.getText().toString();
			// Checks run in order: empty email, empty password, empty repeat, email format,
			// matching passwords, then the password rule. The first failure shows its toast and
			// returns, so no request is sent.
			if (StringUtil.isEmptyWithTrim(registerUsernameString)) {
				showShortToast("请输入邮箱");
				return;
			}
			if (StringUtil.isEmptyWithTrim(registerPassString)) {
				showShortToast("请输入密码");
				return;
			}
			if (StringUtil.isEmptyWithTrim(registerRepassString)) {
				showShortToast("请再次输入密码");
				return;
			}
			if (!ValidateUtil.validateEmail(registerUsernameString)) {
				showShortToast("电子邮箱格式不正确");
				return;
			}
			if (!registerPassString.equals(registerRepassString)) {
				showShortToast("两次密码不一致");
				return;
			}
			// By this point the repeat equals the password, so this checks the password itself.
			if (!Utils.validatePwd(registerRepassString)) {
				showShortToast("密码长度为6-16位字母或数字");
				return;
			}
			// The dialog is dismissed in both callbacks.
			DialogUtils.create(this);
			Map<String, Object> paramMap = HttpCore.getDefaultParam(this);
			paramMap.put("userName", registerUsernameString);
			paramMap.put("userPwd", registerPassString);
			JCall.JsonResultRequest(Method.POST,
					Conf.Url.GetUrLPath(Conf.Url.HTTPURL_REGISTER),
					JSON.toJSONString(paramMap), RegisterResult.class,
					new Response.Listener<RegisterResult>() {
						@Override
						public void onResponse(RegisterResult response) {
							DialogUtils.dismiss();
							if ("1".equalsIgnoreCase(response.result + "")) {
								// This step must come before the chat setup, which reads userId
								// from PApplication.application.userBean and not from
								// response.data.
								getAppApplication().userBean = response.data;
								LoginLogic.initIM(response.data.IM);
								LoginLogic
										.initEMChat(PApplication.application.userBean.userId);
								LoginLogic.initJPush(getApplicationContext(),
										response.data.userId);
								// Saves the username and password exactly as entered, without
								// trimming.
								SPManage.setUserName(
										EmailRegisterActivity.this,
										registerUsernameString);
								SPManage.setUserPass(
										EmailRegisterActivity.this,
										registerPassString);
								startActivity(new Intent(
										EmailRegisterActivity.this,
										OrderFormListActivity.class)
										.putExtra("showDialogMsg", true));
								finish();
							} else {
								showShortToast(response.msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// On a network error only the dialog is closed; the form keeps its
							// input so the user can submit again.
							DialogUtils.dismiss();
						}
					});
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Matches the title-bar back button: reopens RegisterActivity, then finishes.
		startActivity(new Intent(EmailRegisterActivity.this,
				RegisterActivity.class));
		finish();
	}
}
