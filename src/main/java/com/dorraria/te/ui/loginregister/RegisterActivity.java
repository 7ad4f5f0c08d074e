/*
 * Handles phone-number registration: the user first asks for an SMS verification code, then
 * submits the phone number, code and password. Both requests go through JCall.JsonResultRequest
 * with a JSON body built on HttpCore's default parameters. Each request shows a progress dialog
 * first and dismisses it in both the success and the error callback. After a code is sent, a
 * background thread counts the shared time field down once a second and then re-enables the
 * button. A successful registration stores the user, sets up messaging and push, saves the
 * credentials and opens the order list.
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.Conf.Url;
import com.dorraria.te.PApplication;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.RegisterResult;
import com.dorraria.te.http.result.VerifyCodeResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.utils.DialogUtils;
import com.dorraria.te.utils.Utils;

import java.util.Map;

public class RegisterActivity extends BaseActivity {

	@JUIView(id = R.id.phone_register_num)
	private EditText phoneNum;
	
	@JUIView(id = R.id.phone_register_captcha)
	private EditText captcha;
	
	@JUIView(id = R.id.phone_register_pass)
	private EditText registerPass;
	
	@JUIView(id = R.id.phone_register_repass)
	private EditText registerRepass;
	
	@JUIView(id = R.id.phone_register_get_captcha, onClickListener = true)
	private Button getCaptcha;
	
	@JUIView(id = R.id.register_by_email, onClickListener = true)
	private TextView registerByEmail;
	
	@JUIView(id = R.id.register_submit, onClickListener = true)
	private Button registerSubmit;
	
	@JUIView(id = R.id.back_btn, onClickListener = true)
	private Button back;//返回按钮
	
	/**
	 * Seconds left before another code can be requested. The countdown thread decrements it and
	 * the UI-thread text updates read it; volatile makes each write visible to those reads.
	 */
	private volatile int time = 60;//间隔时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
	}
	
	@Override
	public void onBackPressed() {
		// Back opens LoginActivity explicitly and finishes, the same as the back_btn case below.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	@Override
	public void viewOnClickListener(View v) {
		switch (v.getId()) {
			case R.id.phone_register_get_captcha:
				// 获取手机验证码
				String phone = phoneNum.getText().toString();
				
				// This code checks only emptiness and exact length, so a 10-character entry gets
				// the 11-digit toast and any 11 characters pass.
				if(StringUtil.isEmptyWithTrim(phone)){
					showShortToast("请输入手机号");
				} else if(phone.length() != 11) {
					showShortToast("请输入11位手机号");
				} else {
					// 发送获取验证码请求
					DialogUtils.create(this);
					
					Map<String, Object> param = HttpCore.getDefaultParam(this);
					param.put("type", "1");
					param.put("phone", phone);
					
					// The body is the parameter map serialised to a JSON string, and the reply is
					// parsed into VerifyCodeResult.
					JCall.JsonResultRequest(Method.POST, Conf.Url.GetUrLPath(Url.HTTPURL_GET_PHONE_VERIFYCODE), JSON.toJSONString(param), VerifyCodeResult.class, new Listener<VerifyCodeResult>() {

						@Override
						public void onResponse(VerifyCodeResult response) {
							
							DialogUtils.dismiss();
							
							// A result of "1", compared case-insensitively, counts as success; any
							// other value shows the server's msg instead.
							if("1".equalsIgnoreCase(response.result)){
								
								// Greying out and disabling the button blocks a second request
								// until the countdown thread restores it.
								getCaptcha.setEnabled(false);
								getCaptcha.setTextColor(RegisterActivity.this.getResources().getColor(R.color.grey));
								getCaptcha.setBackgroundResource(R.drawable.btn_grey_selector);
								
								new Thread(new Runnable() {
									
									public void run() {
										
										// Stops when time reaches 0 or the activity is finishing.
										// Starting from 60, it posts about 60 updates roughly a
										// second apart, from "剩余时间 60" down to "剩余时间 1".
										while(time != 0 && !isFinishing()) {
											
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													getCaptcha.setText("剩余时间 " + time);
												}
											});
											
											try {
												Thread.sleep(1000);
												// The decrement runs only after a full sleep, so an
												// interrupted sleep repeats that second.
												time--;
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										// Restores the enabled orange button once the loop ends,
										// including when it ended because the activity is
										// finishing.
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												getCaptcha.setEnabled(true);
												getCaptcha.setText("获取验证码");
												getCaptcha.setTextColor(RegisterActivity.this.getResources().getColor(R.color.orange));
												getCaptcha.setBackgroundResource(R.drawable.btn_selector_orange);
											}
										});
										// Reset on the background thread so the next successful
										// code request counts down from 60 again.
										time = 60;
									}
								}).start();
							}else{
								showShortToast(response.msg);
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							
							DialogUtils.dismiss();
							
							showShortToast(R.string.net_error);
						}
					});
				}
				
				break;
				
			case R.id.register_by_email:
				// 邮箱注册
				startActivity(new Intent(this, EmailRegisterActivity.class));
				// Finishing replaces this screen with email registration instead of stacking it.
				finish();
				break;
				
			// Checks run in order and stop at the first failure: each field must be non-empty,
			// then the phone must be 11 characters, then Utils.validatePwd must accept the
			// password, then both passwords must match.
			case R.id.register_submit:
				// 提交
				if(StringUtil.isEmptyWithTrim(phoneNum.getText().toString())){
					showShortToast("请输入手机号");
					return;
				}
				if(StringUtil.isEmptyWithTrim(captcha.getText().toString())){
					showShortToast("请输入验证码");
					return;
				}
				if(StringUtil.isEmptyWithTrim(registerPass.getText().toString())){
					showShortToast("请输入密码");
					return;
				}
				if(StringUtil.isEmptyWithTrim(registerRepass.getText().toString())){
					showShortToast("请再次输入密码");
					return;
				}
				
				if(phoneNum.getText().toString().length() != 11){
					showShortToast("请输入11位手机号");
					return;
				}
				
				if(!Utils.validatePwd(registerPass.getText().toString())){
					showShortToast("密码长度为6-16位字母或数字");
					return;
				}
				if(!registerPass.getText().toString().equals(registerRepass.getText().toString())){
					showShortToast("两次密码不一致");
					return;
				}
				
				DialogUtils.create(this);
				
				// The phone, password and code are sent exactly as typed, with no trimming.
				Map<String, Object> param = HttpCore.getDefaultParam(this);
				param.put("phone",phoneNum.getText().toString());
				param.put("password",registerPass.getText().toString());
				param.put("verifyCode",captcha.getText().toString());
				
				JCall.JsonResultRequest(Method.POST, Conf.Url.GetUrLPath(Url.HTTPURL_PHONE_REGISTE), JSON.toJSONString(param), RegisterResult.class, new Listener<RegisterResult>() {

					@Override
					public void onResponse(RegisterResult response) {
						
						DialogUtils.dismiss();
						
						if("1".equalsIgnoreCase(response.result)){
							
							// The three LoginLogic calls below use the IM data and userId from
							// this registration response.
							getAppApplication().userBean = response.data;
							
							LoginLogic.initIM(response.data.IM);
							LoginLogic.initEMChat(PApplication.application.userBean.userId);
							LoginLogic.initJPush(getApplicationContext(), response.data.userId);
							
							// The stored values are the typed phone and password, not fields from
							// the response.
							SPManage.setUserName(RegisterActivity.this, phoneNum.getText().toString());
							SPManage.setUserPass(RegisterActivity.this, registerPass.getText().toString());
							
							ToastUtil.showShort(RegisterActivity.this, "注册成功，已赠送体验包，快..快向小译提问");
							
							// Finishing after opening the order list means back from there does
							// not return to registration.
							startActivity(new Intent(RegisterActivity.this, OrderFormListActivity.class));
							finish();
						}else{
							showShortToast(response.msg);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						DialogUtils.dismiss();
						
						showShortToast(R.string.net_error);
					}
				});
				
				break;
			case R.id.back_btn:
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				break;
			default:
				
				break;
		}
	}
}
