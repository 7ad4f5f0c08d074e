/*
 * Lets the user edit the account email. The address passed in the "email" intent extra fills the
 * field, and Save checks its format and runs SaveTask, which posts it to the save-account URL off
 * the UI thread. On success the returned email and version are written into the application's
 * userBean and the screen closes, so the caller can read the new value from userBean when it
 * resumes.
 */
package com.dorraria.te.ui.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.util.ToastUtil;
import com.lorletec.jfk.util.ValidateUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.MyAccountResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.DialogUtils;

import java.util.Map;

public class EmailInfoActivity extends BaseActivity {
	/**
	 * 标题栏左边
	 */
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button titleLeftBtn;
	/**
	 * 标题栏右边
	 */
	@JUIView(id = R.id.titlebar_right_btn_tv, onClickListener = true)
	private TextView titleRightBtn;
	/**
	 * 标题栏
	 */
	@JUIView(id = R.id.titlebar_title_tv)
	private TextView title;
	/**
	 * 邮箱组件
	 */
	@JUIView(id = R.id.email_info)
	private EditText email;
	/**
	 * 清空按钮
	 */
	@JUIView(id = R.id.email_info_clear, onClickListener = true)
	private ImageButton clearBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the email field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.email_info);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText("保存");
		titleRightBtn.setTextColor(getResources().getColor(R.color.green));
		title.setText("编辑邮箱");
		// A missing extra yields null, which leaves the field empty.
		email.setText(getIntent().getStringExtra("email"));
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void viewOnClickListener(View v) {
		super.viewOnClickListener(v);
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			onBackPressed();
			break;
		case R.id.titlebar_right_btn_tv:// 保存
			// An empty field is allowed and saves an empty email; only non-empty text must pass
			// ValidateUtil.validateEmail, so "abc" shows the toast and stops while "" goes
			// straight to SaveTask.
			if (!"".equalsIgnoreCase(email.getText().toString())&& !ValidateUtil.validateEmail(email.getText().toString())) {
				ToastUtil.showShort(this, "电子邮箱格式不正确");
				return;
			}
			new SaveTask().execute("");
			break;
		case R.id.email_info_clear:// 清空
			email.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 保存操作
	 */
	class SaveTask extends AsyncTask<String, String, String> {
		MyAccountResult accountresult;

		@Override
		protected void onPreExecute() {
			DialogUtils.create(EmailInfoActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			// The request carries the default parameters plus userId and the field text; no file
			// is attached, so null is passed in its place.
			Map<String, Object> param = HttpCore.getDefaultParam(EmailInfoActivity.this);
			param.put("userId", getAppApplication().userBean.userId);
			param.put("email", email.getText().toString());
			accountresult = HttpCore.post(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SAVE_MYACCOUNT), null, param,MyAccountResult.class, EmailInfoActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtils.dismiss();
			// A null result is treated as a network failure.
			if (accountresult == null) {
				ToastUtil.showShort(EmailInfoActivity.this,R.string.net_error);
				return;
			}
			if ("1".equalsIgnoreCase(accountresult.result)) {
				// When result is "1" but data is null, the dialog is closed yet nothing else
				// happens and the screen stays open.
				if (accountresult.data != null) {
					getAppApplication().userBean.email=accountresult.data.email;
					getAppApplication().userBean.version=accountresult.data.version;
					ToastUtil.showShort(EmailInfoActivity.this, "修改成功");
					onBackPressed();
				}
			} else {
				ToastUtil.showShort(EmailInfoActivity.this,accountresult.msg);
			}

		}

	}
}
