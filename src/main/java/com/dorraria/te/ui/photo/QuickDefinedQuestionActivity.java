/*
 * Lets the user ask about a photo, either by picking a preset question loaded from the server or
 * by typing one, and then submits it as an order paid from the package count or from the balance.
 * onCreate reads the scene type from shared preferences. For two scene types it hides both tabs
 * and opens the free-text panel; for the others, loadQuestion builds one tappable row per preset
 * question. Tapping a row records chooseId and chooseText. The submit buttons check the text and
 * pass it to submitQuestion. After a successful submit, and on back, the user goes to the order
 * list.
 */
package com.dorraria.te.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.bean.SceneQuestionBean;
import com.dorraria.te.http.result.SceneQuestionResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.SceneActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.utils.BitmapHelper;
import com.dorraria.te.utils.DialogUtils;

import java.util.Map;

public class QuickDefinedQuestionActivity extends BaseActivity {

	@JUIView(id = R.id.titlebar_title_tv)
	private TextView title;
	@JUIView(id = R.id.question_image)
	private ImageView questionImage;
	@JUIView(id = R.id.quick_tab, onClickListener = true)
	private RadioButton quickTab;
	@JUIView(id = R.id.defined_tab, onClickListener = true)
	private RadioButton definedTab;

	@JUIView(id = R.id.quick_layout)
	private RelativeLayout quickLayout;
	@JUIView(id = R.id.defined_layout)
	private RelativeLayout definedLayout;
	@JUIView(id = R.id.quick_question_layout)
	private LinearLayout quickQuestionLayout;
	@JUIView(id = R.id.defined_text)
	private EditText definedText;

	@JUIView(id = R.id.quick_submit, onClickListener = true)
	private Button submitButton;
	@JUIView(id = R.id.quick_submit_defined, onClickListener = true)
	private Button submitButtonDefined;

	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private TextView leftBtn;

	/**
	 * Id of the selected preset question, null until the first row tap. It is also the tag of that
	 * row's check mark, so the next tap can find the old mark and hide it.
	 */
	private String chooseId;
	private String picUrl;
	/**
	 * Name of the selected preset question, sent as the issue text by the quick submit button.
	 */
	private String chooseText;
	/**
	 * Read once in onCreate; it decides whether presets are loaded and is passed along with each
	 * submitted order.
	 */
	private String sceneType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_defined_question);

		title.setText("现在开始提问");

		sceneType = SPManage.getSceneType(QuickDefinedQuestionActivity.this);
		// 场景8和9只允许自定义问题
		if (SceneActivity.SCENE_OTHER.equals(sceneType) || SceneActivity.SCENE_URGENT.equals(sceneType)) {
			quickTab.setVisibility(View.GONE);
			definedTab.setVisibility(View.GONE);
			// Runs the defined_tab case of viewOnClickListener, which hides the quick panel and
			// shows the free-text panel, even though the tab itself is hidden.
			definedTab.performClick();
		} else {
			loadQuestion(sceneType);
		}

		// The same path is shown as the preview and later passed to the order submission.
		picUrl = getIntent().getStringExtra("picturePath");
		questionImage.setImageBitmap(BitmapHelper.setRotate(picUrl, 0, 1));
	}

	/**
	 * Shows a progress dialog and posts the default parameters plus userId and sceneId. Both
	 * callbacks dismiss the dialog. Rows are added only when result is "1" and data is present;
	 * any other reply leaves the list empty without a message.
	 */
	public void loadQuestion(String sceneId) {
		DialogUtils.create(this);
		Map<String, Object> param = HttpCore
				.getDefaultParam(QuickDefinedQuestionActivity.this);
		param.put("userId", getAppApplication().userBean.userId);
		param.put("sceneId", sceneId);

		JCall.JsonResultRequest(
				Method.POST,
				Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SCENELIST),
				JSON.toJSONString(param),
				SceneQuestionResult.class,
				new Response.Listener<SceneQuestionResult>() {
					@Override
					public void onResponse(SceneQuestionResult s) {
						DialogUtils.dismiss();
						if (s != null && "1".equals(s.result)
								&& s.data != null) {
							for (final SceneQuestionBean sqb : s.data.sceneIssueList) {
								View view = getLayoutInflater().inflate(
										R.layout.quick_defined_question_item,
										null);
								TextView quickText = (TextView) view
										.findViewById(R.id.quick_text);
								final ImageView quickChoose = (ImageView) view
										.findViewById(R.id.quick_choose);

								// Tagging the mark with the question id lets any row's click
								// handler reach the previous selection through findViewWithTag.
								quickChoose.setTag(sqb.id);
								quickText.setText(sqb.name);
								quickText.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Example: tap A, then B; A's mark is found by its tag and
										// hidden, chooseId becomes B's id, and B's mark is shown.
										// Tapping the same row again hides its mark and then shows
										// it again.
										if (chooseId != null) {
											quickQuestionLayout
													.findViewWithTag(chooseId)
													.setVisibility(View.GONE);
										}
										chooseId = sqb.id;
										chooseText = sqb.name;
										quickChoose
												.setVisibility(View.VISIBLE);
									}
								});

								// Rows are appended after any children the layout already has.
								quickQuestionLayout.addView(view);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.dismiss();
						ToastUtil.showShort(QuickDefinedQuestionActivity.this,
								R.string.net_error);
					}
				});
	}

	@Override
	public void viewOnClickListener(View v) {
		super.viewOnClickListener(v);
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			this.onBackPressed();
			break;
		case R.id.quick_tab:
			quickLayout.setVisibility(View.VISIBLE);
			definedLayout.setVisibility(View.GONE);
			break;
		case R.id.defined_tab:
			quickLayout.setVisibility(View.GONE);
			definedLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.quick_submit:
			// chooseText stays null until a row is tapped, so this also refuses a quick submit
			// made before any choice.
			if (StringUtil.isEmptyWithTrim(chooseText)) {
				ToastUtil.showShort(QuickDefinedQuestionActivity.this,
						"选择一个自定义问题");
			} else {
				submitQuestion(chooseText);
			}
			break;
		case R.id.quick_submit_defined:

			String defined = definedText.getText().toString();
			// An empty text, or spaces alone, is refused, as on the preset path.
			if (StringUtil.isEmptyWithTrim(defined)) {
				ToastUtil
						.showShort(QuickDefinedQuestionActivity.this, "问题描述不能为空");
			} else {
				submitQuestion(defined);

			}
			break;
		}
	}

	/**
	 * Package uses are spent before money. Example: remainCount "0" and remainMoney "5" take the
	 * balance path, and the toast reports 3 left after a charge of 2. remainCount "0" and
	 * remainMoney "1" only show the top-up message and submit nothing. Both app fields must hold
	 * integer strings, or parseInt throws.
	 */
	private void submitQuestion(final String issue) {
		final int remainCount = Integer.parseInt(getAppApplication().remainCount);
		final int remainMoney = Integer.parseInt(getAppApplication().remainMoney);

		if (remainCount >= 1) {
			// 使用套餐次数
			new OrderSubmitTaskLogic(QuickDefinedQuestionActivity.this, "1",
					issue, picUrl, "", sceneType, "", "",
					new OrderSubmitTaskLogic.SubmitSuccessListener() {
						@Override
						public void successDo() {
							// The counts shown come from the values read before submitting; app
							// state is not re-read here.
							ToastUtil.showLong(QuickDefinedQuestionActivity.this, "主人，使用套餐翻译1次，套餐剩余"
									+ (remainCount - 1) + "次");
							Intent intent = new Intent(
									QuickDefinedQuestionActivity.this,
									OrderFormListActivity.class);
							intent.putExtra(
									Conf.Constant.INTENT_SHOWIM, false);
							startActivity(intent);
							// Finishing here keeps back navigation from the order list from
							// returning to this screen.
							finish();
						}
					}).execute("");
		} else if (remainMoney >= 2) {
			// 扣除余额
			new OrderSubmitTaskLogic(QuickDefinedQuestionActivity.this, "1",
					issue, picUrl, "", sceneType, "", "",
					new OrderSubmitTaskLogic.SubmitSuccessListener() {
						@Override
						public void successDo() {
							ToastUtil.showLong(QuickDefinedQuestionActivity.this, "主人，当前余额"
									+ (remainMoney - 2) + "元，本次扣费2元");
							Intent intent = new Intent(
									QuickDefinedQuestionActivity.this,
									OrderFormListActivity.class);
							intent.putExtra(
									Conf.Constant.INTENT_SHOWIM, false);
							startActivity(intent);
							finish();
						}
					}).execute("");
		} else {
			ToastUtil.showLong(QuickDefinedQuestionActivity.this, "主人，余额不足，请充值");
		}
	}

	/**
	 * Back always opens the order list with INTENT_SHOWIM false and closes this screen instead of
	 * returning to the previous one. The title-bar left button also comes here.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(QuickDefinedQuestionActivity.this,
				OrderFormListActivity.class);
		intent.putExtra(Conf.Constant.INTENT_SHOWIM, false);
		startActivity(intent);
		finish();
	}
}
