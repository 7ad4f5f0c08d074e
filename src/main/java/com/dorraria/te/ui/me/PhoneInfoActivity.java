/*
 * Lets the user change the phone number on their account. The screen shows the current number from
 * the "phone" intent extra, requests an SMS verification code for an 11-digit number, and then
 * posts the number and code to be saved. When a code is sent, a background thread counts the
 * shared `time` field down once per second on the code button, then restores the button and resets
 * `time` to 60. Saving runs SaveTask, which posts in the background; on success it copies the
 * returned phone and version into the application's userBean and closes the screen. Both requests
 * show a wait dialog through DialogUtils and close it in their result handlers.
 */
package com.dorraria.te.ui.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.MyAccountResult;
import com.dorraria.te.http.result.VerifyCodeResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.DialogUtils;

import java.util.Map;

/**
 * 修改手机号码
 */
public class PhoneInfoActivity extends BaseActivity {
	@JUIView(id = R.id.titlebar_right_btn_tv, onClickListener = true)
	private TextView titleRightBtn;
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button titleLeftBtn;
	@JUIView(id = R.id.titlebar_title_tv)
	private TextView title;
	@JUIView(id = R.id.phone_info_captcha)
	private EditText captcha;
	@JUIView(id = R.id.phone_info_get_captcha, onClickListener = true)
	private Button getCaptcha;
	@JUIView(id = R.id.phone_info)
	private EditText phone;
	/**
	 * Seconds left before another code can be requested, and 60 when no countdown is running. It
	 * is volatile because the countdown thread changes it while UI-thread runnables read it.
	 */
	private volatile int time = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the phone field starts
		// filled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.phone_info);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText("保存");
		titleRightBtn.setTextColor(getResources().getColor(R.color.green));
		title.setText("编辑手机");
		phone.setText(getIntent().getStringExtra("phone"));
	}
	
	/** 任务类 */
	class SaveTask extends AsyncTask<String, String, String>
	{
		/**
		 * Set in doInBackground and read in onPostExecute on the UI thread. If it is null, the
		 * post returned nothing and a network-error toast is shown.
		 */
		MyAccountResult accountresult;
		@Override
		protected void onPreExecute()
		{
			DialogUtils.create(PhoneInfoActivity.this);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The default request parameters are extended with the user id from the application's
			// userBean plus the typed number and code.
			Map<String, Object> param = HttpCore.getDefaultParam(PhoneInfoActivity.this);
			param.put("userId",getAppApplication().userBean.userId);
			param.put("phone",phone.getText().toString());
			param.put("verifyCode",captcha.getText().toString());
			// Posted without a file; the response is parsed into MyAccountResult.
			accountresult = HttpCore.post(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SAVE_MYACCOUNT), null, param,MyAccountResult.class,PhoneInfoActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			DialogUtils.dismiss();
			if (accountresult == null)
			{
				ToastUtil.showShort(PhoneInfoActivity.this, R.string.net_error);
			}
			else
			{
				// Only a result of "1" counts as success; any other result shows the server's msg
				// text as a toast.
				if ("1".equalsIgnoreCase(accountresult.result))
				{
					// If a success response has no data, nothing is updated, no toast is shown,
					// and the screen stays open.
					if (accountresult.data != null)
					{
						getAppApplication().userBean.phone = accountresult.data.phone;
						getAppApplication().userBean.version = accountresult.data.version;
						ToastUtil.showShort(PhoneInfoActivity.this, "修改成功");
						onBackPressed();
					}
				}
				else
				{
					ToastUtil.showShort(PhoneInfoActivity.this, accountresult.msg);
				}
			}
		}

	}

	@Override
	public void onBackPressed()
	{
		// Only closes this screen, so both the title-bar back button and a successful save simply
		// return to the previous screen.
		finish();
	}

	@Override
	public void viewOnClickListener(View v) {
		super.viewOnClickListener(v);
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			onBackPressed();
			break;
		case R.id.titlebar_right_btn_tv:
			// Checks run in this order: empty phone, empty code, then a length other than 11
			// characters. Only the first failing check shows its toast.
			if(StringUtil.isEmptyWithTrim(phone.getText().toString())){
				ToastUtil.showShort(PhoneInfoActivity.this, "请输入手机号");
			}else if(StringUtil.isEmptyWithTrim(captcha.getText().toString())){
				ToastUtil.showShort(PhoneInfoActivity.this, "请输入验证码");
			}else if(phone.getText().toString().length() != 11){
				ToastUtil.showShort(PhoneInfoActivity.this, "请输入11位手机号");
			}else{
				// doInBackground ignores the argument and reads the fields directly.
				new SaveTask().execute("");
			}
			break;
		case R.id.phone_info_get_captcha:
			String phoneNumStr = phone.getText().toString();
			if (StringUtil.isEmptyWithTrim(phoneNumStr))
			{
				ToastUtil.showShort(this, "请输入手机号");
				return;
			}
			else if (phoneNumStr.length() != 11)
			{
				ToastUtil.showShort(this, "请输入11位手机号");
				return;
			}

			// The dialog is dismissed in both the success and error listeners, so every path
			// closes it.
			DialogUtils.create(this);
			// get captcha
			Map<String, Object> paramMap = HttpCore.getDefaultParam(this);
			// The body is the default parameters plus type and phone, sent as a JSON string built
			// by fastjson.
			paramMap.put("type", "1");
			paramMap.put("phone", phoneNumStr);
			JCall.JsonResultRequest(Request.Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_GET_PHONE_VERIFYCODE), JSON.toJSONString(paramMap), VerifyCodeResult.class, new Response.Listener<VerifyCodeResult>() {

				@Override
				public void onResponse(VerifyCodeResult response)
				{
					// 请求结束关闭等待框
					DialogUtils.dismiss();
					if ("1".equalsIgnoreCase(response.result))
					{
						// Disabling the button blocks a second request while the countdown runs.
						getCaptcha.setEnabled(false);
						getCaptcha.setTextColor(getResources().getColor(R.color.grey));
						getCaptcha.setBackgroundResource(R.drawable.btn_grey_selector);
						new Thread(new Runnable() {
							@Override
							public void run()
							{
								// Starting at 60, the loop shows 60, sleeps, drops to 59, and so
								// on until it shows 1, sleeps, and reaches 0, which gives 60
								// one-second ticks. It also stops early if the activity is
								// finishing. An interrupted sleep skips that decrement.
								while (time != 0 && !isFinishing())
								{
									runOnUiThread(new Runnable() {
										@Override
										public void run()
										{
											getCaptcha.setText(time + "");
										}
									});
									try
									{
										Thread.sleep(1000);
										time--;
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								}
								// Runs after either exit condition to make the button usable
								// again.
								runOnUiThread(new Runnable() {
									@Override
									public void run()
									{
										getCaptcha.setEnabled(true);
										getCaptcha.setText("获取");
										getCaptcha.setTextColor(getResources().getColor(R.color.green));
										getCaptcha.setBackgroundResource(R.drawable.btn_green_selector);
									}
								});
								// Reset after the loop, including when it stopped because the
								// activity was finishing, so the next countdown starts from 60.
								time = 60;
							}
						}).start();
					}
					else
					{
						ToastUtil.showShort(PhoneInfoActivity.this, response.msg);
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error)
				{
					DialogUtils.dismiss();
					ToastUtil.showShort(PhoneInfoActivity.this, R.string.net_error);
				}
			});
			
			break;
		default:
			break;
		}
	}

}
