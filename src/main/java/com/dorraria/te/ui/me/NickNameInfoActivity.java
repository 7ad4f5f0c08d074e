/*
 * Lets the user edit the nickname. The "nickName" extra prefills the field, a TextWatcher strips
 * disallowed characters as the user types, and Save posts the non-blank result through SaveTask to
 * the save-account URL. On a "1" result with data, the returned nickname and version go into the
 * application's userBean and the screen closes.
 */
package com.dorraria.te.ui.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.MyAccountResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.DialogUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NickNameInfoActivity extends BaseActivity {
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
	 * 昵称组件
	 */
	@JUIView(id = R.id.nickname_info)
	private EditText nickName;
	/**
	 * 清空按钮
	 */
	@JUIView(id = R.id.nickname_info_clear, onClickListener = true)
	private ImageButton clearBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.nickname_info);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText("保存");
		titleRightBtn.setTextColor(getResources().getColor(R.color.green));
		title.setText("编辑昵称");
		nickName.setText(getIntent().getStringExtra("nickName"));
		// The listener is attached after the prefill, so the incoming nickname is shown as passed
		// and is not filtered.
		nickName.addTextChangedListener(textWatcher);
	}
	/**
	 * Keeps only ASCII letters, digits and CJK ideographs in the range U+4E00 to U+9FA5; for
	 * example, typing "ab c!中" leaves "abc中".
	 */
	TextWatcher textWatcher=  new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = nickName.getText().toString();
			String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";//正则表达式
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			String replaceTxt = m.replaceAll("").trim();
			if (!str.equals(replaceTxt)) {
				// Detaching the watcher first stops setText from calling onTextChanged again for
				// the filtered text; the cursor is then placed after the last character.
				nickName.removeTextChangedListener(this);
				nickName.setText(replaceTxt);
				nickName.setSelection(replaceTxt.length());
				nickName.addTextChangedListener(this);
			}
			System.out.println("onTextChanged");
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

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
			// Whitespace-only input is rejected as well as empty input.
			if (StringUtil.isEmptyWithTrim(nickName.getText().toString())) {
				ToastUtil.showShort(this, "请输入昵称");
				return;
			}
			new SaveTask().execute("");
			break;
		case R.id.nickname_info_clear:// 清空
			nickName.setText("");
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
			DialogUtils.create(NickNameInfoActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> param = HttpCore.getDefaultParam(NickNameInfoActivity.this);
			param.put("userId", getAppApplication().userBean.userId);
			// Sends the field text as shown, so characters the watcher removed never reach the
			// server.
			param.put("nickName", nickName.getText().toString());
			accountresult = HttpCore.post(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SAVE_MYACCOUNT), null, param,MyAccountResult.class, NickNameInfoActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtils.dismiss();
			if (accountresult == null) {
				ToastUtil.showShort(NickNameInfoActivity.this, R.string.net_error);
				return;
			}
			if ("1".equalsIgnoreCase(accountresult.result)) {
				// A "1" result without data dismisses the dialog but keeps the screen open.
				if (accountresult.data != null) {
					getAppApplication().userBean.nickName = accountresult.data.nickName;
					getAppApplication().userBean.version = accountresult.data.version;
					ToastUtil.showShort(NickNameInfoActivity.this, "修改成功");
					onBackPressed();
				}
			} else {
				// Other result codes show the server's msg and leave the text in place for another
				// try.
				ToastUtil.showShort(NickNameInfoActivity.this, accountresult.msg);
			}

		}

	}

}
