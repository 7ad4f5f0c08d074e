/*
 * Rating screen shown when a conversation ends. The user taps one of three rating rows, then exit
 * either submits the rating directly or closes the connection with it. Intent extras pick the
 * mode. With hasCloseConn, the wait option and divider are hidden and the title says the
 * interpreter has left. In that mode, exit copies balance fields from the "interpter" JSON extra
 * into the application and then posts the rating. Otherwise exit hands the rating, session,
 * question and IM ids to ConnectLogic.closeConnect, whose successDo callback sets RESULT_OK and
 * finishes. Either way, exit also sends the close-connect broadcast.
 */
package com.dorraria.te.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.Conf.Url;
import com.dorraria.te.PApplication;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.bean.CloseConnectBean;
import com.dorraria.te.http.result.BaseResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.ConnectLogic;
import com.dorraria.te.ui.ConnectLogic.PopupWindowListener;
import com.dorraria.te.utils.DialogUtils;

import java.util.Map;

/**
 * 退出评价
 */
public class CloseConnActivity extends BaseActivity {

	@JUIView(id = R.id.exit, onClickListener = true)
	private TextView bExit;
	@JUIView(id = R.id.wait, onClickListener = true)
	private TextView bWait;

	@JUIView(id = R.id.common_text_ll, onClickListener = true)
	private LinearLayout commonTextLinear;

	@JUIView(id = R.id.good_text_ll, onClickListener = true)
	private LinearLayout goodTextLinear;

	@JUIView(id = R.id.bad_text_ll, onClickListener = true)
	private LinearLayout abadTextLinear;

	@JUIView(id = R.id.good_text_drawable)
	private ImageView goodDraw;

	@JUIView(id = R.id.common_text_drawable)
	private ImageView commonDraw;

	@JUIView(id = R.id.bad_text_drawable)
	private ImageView badDraw;

	@JUIView(id = R.id.good_text)
	private TextView goodText;

	@JUIView(id = R.id.common_text)
	private TextView commonText;

	@JUIView(id = R.id.bad_text)
	private TextView badText;

	@JUIView(id=R.id.answer_detail)
	private TextView answerTitle;
	@JUIView(id = R.id.line)
	private View line;

	/**
	 * Exit is ignored until a rating row is tapped, and every row that sets this also sets
	 * evaluteType, so exit never proceeds with a null rating.
	 */
	private boolean isChecked = false;// 判断是否选择了评价方式

	/**
	 * These empty defaults are overwritten in onCreate by getStringExtra, which gives null for any
	 * missing extra.
	 */
	private String sessionId = "";
	private String trIMId = "";
	private String evaluteType; // 评价类型(2:非常好;1:一般;0:很不好)
	private String questionId = "";

	private boolean hasCloseConn;// 已经退出订单

	private boolean noMoney;//余额不足

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.closeconn_activity);
		// Both flags are read once here and default to false when the extra is absent.
		hasCloseConn = getIntent().getBooleanExtra("hasCloseConn", false);
		noMoney = getIntent().getBooleanExtra("nomoney",false);
		sessionId = getIntent().getStringExtra("sessionId");
		trIMId = getIntent().getStringExtra("trIMId");
		questionId = getIntent().getStringExtra("questionId");
		if(hasCloseConn){
			line.setVisibility(View.GONE);
			bWait.setVisibility(View.GONE);
			answerTitle.setText("译员已退出对话，给他个评价吧");
		}
		// noMoney hides the wait option but keeps the title, and exit still takes the closeConnect
		// path unless hasCloseConn is also set.
		if(noMoney){
			line.setVisibility(View.GONE);
			bWait.setVisibility(View.GONE);
		}
	}

	@Override
	public void viewOnClickListener(View v) {
		// The base handler runs first; this switch then handles only this screen's ids.
		super.viewOnClickListener(v);
		switch (v.getId()) {
			case R.id.good_text_ll:
				// Each rating row highlights its own text in orange with its pressed icon and
				// resets the other two, so a later tap simply overrides the earlier choice.
				evaluteType = "2";
				goodText.setTextColor(Color.parseColor("#ff9000"));
				commonText.setTextColor(Color.parseColor("#333333"));
				badText.setTextColor(Color.parseColor("#333333"));
				goodDraw.setImageDrawable(getResources().getDrawable(R.drawable.goodeval_press));
				commonDraw.setImageDrawable(getResources().getDrawable(R.drawable.lessevalute_normal));
				badDraw.setImageDrawable(getResources().getDrawable(R.drawable.badeval_normal));
				isChecked = true;
				break;
			case R.id.common_text_ll:
				evaluteType = "1";
				commonText.setTextColor(Color.parseColor("#ff9000"));
				commonDraw.setImageDrawable(getResources().getDrawable(R.drawable.lessevalute_press));
				goodText.setTextColor(Color.parseColor("#333333"));
				badText.setTextColor(Color.parseColor("#333333"));
				goodDraw.setImageDrawable(getResources().getDrawable(R.drawable.goodeval_normal));
				badDraw.setImageDrawable(getResources().getDrawable(R.drawable.badeval_normal));
				isChecked = true;
				break;
			case R.id.bad_text_ll:
				evaluteType = "0";
				badText.setTextColor(Color.parseColor("#ff9000"));
				goodText.setTextColor(Color.parseColor("#333333"));
				commonText.setTextColor(Color.parseColor("#333333"));
				badDraw.setImageDrawable(getResources().getDrawable(R.drawable.badeval_press));
				goodDraw.setImageDrawable(getResources().getDrawable(R.drawable.goodeval_normal));
				commonDraw.setImageDrawable(getResources().getDrawable(R.drawable.lessevalute_normal));
				isChecked = true;
				break;
			case R.id.exit:

				// Without a chosen rating the tap does nothing and shows no message.
				if (isChecked) {
					bExit.setTextColor(Color.parseColor("#ff9000"));
					ToastUtil.showShort(CloseConnActivity.this, "正在退出……");
					
					if (hasCloseConn) {
						// The interpreter data arrives as a JSON string extra; its balance fields
						// are copied into the application before the rating is sent.
						CloseConnectBean bean = JSON.parseObject(getIntent().getStringExtra("interpter"), CloseConnectBean.class);
						
						getAppApplication().imId = bean.imId;
						getAppApplication().remainTime = bean.remainTime;
						getAppApplication().freeTime = bean.freeTime;
						getAppApplication().availableFreeTime = bean.availableFreeTime;
						getAppApplication().remainMoney = bean.remainMoney;
						getAppApplication().remainMoneyTime = bean.remainMoneyTime;
						getAppApplication().remainCount = bean.remainCount;
						
						submitEvaluation();// 提交评价
					} else {
						DialogUtils.create(CloseConnActivity.this);
						ConnectLogic.closeConnect(this, getAppApplication(), "2", evaluteType, sessionId, questionId,
								trIMId, null, new PopupWindowListener() {

									@Override
									public void successDo() {

										CloseConnActivity.this.setResult(RESULT_OK);
										CloseConnActivity.this.finish();
									}
								});
						DialogUtils.dismiss();
					}

					// The broadcast is sent right after the request starts in either branch, not
					// after the server answers.
					Intent i = new Intent(OrderFormListActivity.BROADCAST_CLOSE_CONNECT_OPENRECEIVER);
					CloseConnActivity.this.sendBroadcast(i);
				}

				break;
			case R.id.wait:
				// Wait finishes without calling setResult, so the caller gets Android's default
				// RESULT_CANCELED.
				bWait.setTextColor(Color.parseColor("#ff9000"));
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Posts userId, questionId and the rating. The application's id is preferred for questionId,
	 * and the questionId extra is used only when that id is null.
	 */
	public void submitEvaluation() {

		DialogUtils.create(this);
		
		Map<String, Object> param = HttpCore.getDefaultParam(this);
		param.put("userId", PApplication.application.userBean.userId);
		param.put("questionId",
				PApplication.application.id == null ? questionId : PApplication.application.id);
		param.put("evaluate", evaluteType);

		JCall.JsonResultRequest(Method.POST, Conf.Url.GetUrLPath(Url.HTTPURL_SUBMITEVALUATION), JSON.toJSONString(param), BaseResult.class, new Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult baseResult) {
				
				DialogUtils.dismiss();

				// A null response only dismisses the dialog. A result of "1" returns RESULT_OK and
				// finishes, and any other result shows the server's msg.
				if (baseResult != null && "1".equalsIgnoreCase(baseResult.result)) {
					// 评价成功
					setResult(RESULT_OK);
					finish();
				}else if (baseResult != null){
					ToastUtil.showShort(CloseConnActivity.this, baseResult.msg);
				}

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				
				DialogUtils.dismiss();
				
				ToastUtil.showShort(CloseConnActivity.this, R.string.net_error);
			}
		});
	}

}
