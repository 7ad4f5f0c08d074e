/*
 * Shows a payment page in a web view and reacts to the page's script callbacks. The page address
 * comes from the intent's "url" extra. When remainFunction is called, it fetches the account
 * balance from the server, copies it into shared app state for later order payments, and closes.
 * closeAlipayFunction shows a message supplied by the page and closes without refreshing anything.
 */
package com.dorraria.te.ui.recharge;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.UserBalancerResult;
import com.dorraria.te.ui.BaseWebviewActivity;
import com.dorraria.te.utils.DialogUtils;

public class PayWebViewActivity extends BaseWebviewActivity {
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button back;
	@JUIView(id = R.id.titlebar_title_tv, onClickListener = true)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderformlist_item_welcome);

		String url = getIntent().getStringExtra("url");
		// With the back button hidden, the page is left through a script callback or the hardware
		// back key.
		back.setVisibility(View.GONE);
		initWebView(title);
		loadUrl(url);
	}

	/**
	 * 支付回调，刷新账户余额后关闭页面
	 */
	@JavascriptInterface
	public void remainFunction(String remainNum, String remainTime, String remainMoney) {
		// Called from the page on the script bridge thread; the dialog is made on the main thread,
		// where the callbacks below dismiss it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtils.create(PayWebViewActivity.this);
			}
		});
		// Volley delivers both listeners on the main thread, which is where the dialog from above
		// is dismissed.
		JCall.JsonResultRequest(
				Method.POST,
				Conf.Url.GetUrLPath(Conf.Url.HTTPURL_USER_BALANCE_INFO),
				JSON.toJSONString(HttpCore
						.getDefaultParam(PayWebViewActivity.this)),
				UserBalancerResult.class,
				new Response.Listener<UserBalancerResult>() {
					@Override
					public void onResponse(UserBalancerResult response) {
						DialogUtils.dismiss();
						// Copies all five balance fields.
						// QuickDefinedQuestionActivity.submitQuestion parses remainCount and
						// remainMoney from this state on its next submit. On any other result the
						// server message is shown and the page stays open.
						if ("1".equalsIgnoreCase(response.result)) {
							getAppApplication().availableFreeTime = response.data.availableFreeTime;
							getAppApplication().remainTime = response.data.remainTime;
							getAppApplication().remainMoney = response.data.remainMoney;
							getAppApplication().remainMoneyTime = response.data.remainMoneyTime;
							getAppApplication().remainCount = response.data.remainCount;
							ToastUtil.showShort(PayWebViewActivity.this, "已成功购买");
							finish();
						} else {
							ToastUtil.showShort(PayWebViewActivity.this,
									response.msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The page closes even on failure, so the app state keeps its old
						// balances.
						DialogUtils.dismiss();
						ToastUtil.showShort(PayWebViewActivity.this, R.string.net_error);
						finish();
					}
				});

	}

	/**
	 * 支付宝充值回调
	 */
	@JavascriptInterface
	public void closeAlipayFunction(String msg) {
		// Closes without a balance request, so the app state holds whatever balances it had before
		// the payment.
		ToastUtil.showShort(this, msg);
		finish();
	}

	@Override
	public void viewOnClickListener(View v) {
		// Only the left button is handled; clicks on the title fall through with no effect.
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
