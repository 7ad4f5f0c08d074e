/*
 * Binds a list of question records to list rows, choosing one of four row layouts by each record's
 * type string and wiring that row's buttons. getView inflates a fresh row on every call and fills
 * the fields all types share through viewLogic. For the first three types it also adds expand,
 * copy and open actions through viewLogicPicTextVoice. Rating an answered question opens a popup
 * whose choices call submitEvaluation, which posts the rating and, on success, writes it back into
 * the shared list so that rebuilt rows show it. The host Activity must contain a view with id
 * drawer_layout to anchor the popup, and text rows expect an OrderFormListActivity host.
 */
package com.dorraria.te.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.im.ChatActivity;
import com.dorraria.im.ChatHistoryActivity;
import com.dorraria.te.Conf;
import com.dorraria.te.PApplication;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.bean.QuestionItemBean;
import com.dorraria.te.http.result.BaseResult;
import com.dorraria.te.ui.main.MediaPlayerUtils.MediaPlayerVoiceListener;
import com.dorraria.te.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QuestionAdapter extends BaseAdapter {

	/**
	 * Host activity, used to inflate rows, start activities, show toasts, reach the clipboard and
	 * dim its own window while the rating popup is open.
	 */
	Activity ctx;
	/**
	 * Backing rows, held by reference: the photo viewer builds its list from it and
	 * submitEvaluation writes ratings into it.
	 */
	ArrayList<QuestionItemBean> questionList;

	/**
	 * Keeps the caller's list reference, so changes the caller makes to that list are what
	 * getCount and getView read next.
	 */
	public QuestionAdapter(Activity ctx, ArrayList<QuestionItemBean> questionList) {
		this.questionList = questionList;
		this.ctx = ctx;
		
	}

	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public QuestionItemBean getItem(int position) {
		return questionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@SuppressWarnings("unchecked")
    public <T extends View> T getView(View view, int id) {
        return (T) view.findViewById(id);
    };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QuestionItemBean questionItemBean = getItem(position);
		if ("1".equals(questionItemBean.type)) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.orderlist_item_photo, null);
			TextView time = (TextView) getView(convertView,R.id.orderlist_item_photo_top_time);
			ImageView img = (ImageView) getView(convertView,R.id.orderlist_item_photo_img);
			TextView question = (TextView) getView(convertView,R.id.orderlist_item_photo_question);
			TextView answer = (TextView) getView(convertView,R.id.orderlist_item_photo_answer);
			ImageView scene = (ImageView) getView(convertView,R.id.orderlist_item_photo_scene);
			Button evaluate = (Button) getView(convertView,R.id.orderlist_item_photo_evaluate);
			Button copy = (Button) getView(convertView,R.id.orderlist_item_photo_copy);
			Button open = (Button) getView(convertView,R.id.orderlist_item_photo_open);
			TextView location = (TextView) getView(convertView,R.id.orderlist_item_photo_location);
			Button more = (Button) getView(convertView,R.id.orderlist_item_photo_answer_more);
			Button less = (Button) getView(convertView,R.id.orderlist_item_photo_answer_less);
			
			// The placeholder and the error image are the same default drawable.
			JCall.loadImage(questionItemBean.standardUrl, img, R.drawable.photo_img_default, R.drawable.photo_img_default);
			question.setText(questionItemBean.issue);

			// viewLogicPicTextVoice wires the expand, collapse, copy and open actions; viewLogic
			// then fills in the flag, time, location, answer and rating.
			viewLogicPicTextVoice(more,less,answer,copy,open,questionItemBean);
			viewLogic(scene,time,answer,evaluate,location,questionItemBean);
			
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					//构造数据集合
					ArrayList<QuestionItemBean> questionArrayList = new ArrayList<QuestionItemBean>();
					// Builds a sub-list of photo rows only and finds the tapped row's index within
					// it, not within questionList. Example: types 2,1,3,1 with the last row tapped
					// give a two-item list and position 1. If no id matches, position stays 0;
					// with duplicate ids the last match wins.
					int i = 0, position = 0;
					for (QuestionItemBean qb : questionList) {
						if("1".equals(qb.type)){
							questionArrayList.add(qb);
							if(qb.questionId.equalsIgnoreCase(questionItemBean.questionId)){
								position = i;
							}
							i++;
						}
					}
					
					Intent intent = new Intent(ctx, QuestionDetailActivity.class);
					Bundle bundle = new Bundle(); 
					// The whole sub-list goes in as a Serializable extra together with the index,
					// for QuestionDetailActivity to open at that item.
					bundle.putSerializable("questionArrayList", questionArrayList);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					ctx.startActivity(intent);
				}
			});
		} else if ("2".equals(questionItemBean.type)) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.orderlist_item_txt, null);

			TextView time = (TextView) getView(convertView,R.id.orderlist_item_txt_time);
			TextView question = (TextView) getView(convertView,R.id.orderlist_item_txt_question);
			TextView answer = (TextView) getView(convertView,R.id.orderlist_item_txt_answer);
			ImageView scene = (ImageView) getView(convertView,R.id.orderlist_item_txt_scene);
			Button evaluate = (Button) getView(convertView,R.id.orderlist_item_txt_evaluate);
			TextView location = (TextView) getView(convertView,R.id.orderlist_item_txt_location);
			Button copy = (Button) getView(convertView,R.id.orderlist_item_txt_copy);
			Button open = (Button) getView(convertView,R.id.orderlist_item_txt_open);
			Button more = (Button) getView(convertView,R.id.orderlist_item_txt_answer_more);
			Button less = (Button) getView(convertView,R.id.orderlist_item_txt_answer_less);
			TextView tip = (TextView) getView(convertView,R.id.orderlist_item_txt_tip);
			// The tip appears only once a non-blank answer exists.
			if(StringUtil.isEmptyWithTrim(questionItemBean.answer)){
				tip.setVisibility(View.GONE);
			} else {
				tip.setVisibility(View.VISIBLE);
				
				CharSequence source = Html.fromHtml(String.format(ctx.getResources().getString(R.string.orderlist_item_txt_tip)));
			    SpannableString spannableString = new SpannableString(source);
			    ClickableSpan imSpan = new ClickableSpan(){
                    @Override
                    public void onClick(View arg0) {
                        ((OrderFormListActivity) ctx).bIm.performClick();
                    }
			    };
			    // The clickable range runs from character 23 to the end of the rendered HTML, so
			    // that text must be at least 23 characters long or setSpan throws. Tapping it
			    // clicks the host's bIm view, which requires ctx to be an OrderFormListActivity.
			    spannableString.setSpan(imSpan,23,source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    // Draws the range in the paint's link color with no underline; the foreground span
			    // below covers the same range with a fixed color.
			    UnderlineSpan lineSpan = new UnderlineSpan(){
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);  
                        ds.setUnderlineText(false);  
                    }
			    };
			    spannableString.setSpan(lineSpan,23,source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#DA651A"));
			    spannableString.setSpan(colorSpan, 23, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// LinkMovementMethod is needed for the ClickableSpan to receive taps at all.
				tip.setMovementMethod(LinkMovementMethod.getInstance());
				tip.setText(spannableString);
			}
			
			question.setText(questionItemBean.issue);

			viewLogicPicTextVoice(more,less,answer,copy,open,questionItemBean);
			viewLogic(scene,time,answer,evaluate,location,questionItemBean);
		} else if ("3".equals(questionItemBean.type)) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.orderlist_item_voice, null);
			
			TextView time = (TextView) getView(convertView,R.id.orderlist_item_voice_top_time);
			final ImageButton questionBtn = (ImageButton) getView(convertView,R.id.orderlist_item_voice_question);
            final ImageView questionAnim = (ImageView) getView(convertView,R.id.orderlist_item_voice_question_anim);
			TextView answer = (TextView) getView(convertView,R.id.orderlist_item_voice_answer);
			ImageView scene = (ImageView) getView(convertView,R.id.orderlist_item_voice_scene);
			Button evaluate = (Button) getView(convertView,R.id.orderlist_item_voice_evaluate);
			TextView location =  (TextView) getView(convertView,R.id.orderlist_item_voice_location);
			Button copy = (Button) getView(convertView,R.id.orderlist_item_voice_copy);
			Button open = (Button) getView(convertView,R.id.orderlist_item_voice_open);
			TextView seconds = (TextView) getView(convertView,R.id.orderlist_item_voice_question_seconds);
			Button more = (Button) getView(convertView,R.id.orderlist_item_voice_answer_more);
			Button less = (Button) getView(convertView,R.id.orderlist_item_voice_answer_less);
			// The duration label shows the raw length string followed by two apostrophes, so 12
			// becomes 12''; it is hidden when the length is null or empty.
			if (questionItemBean.length != null && !"".equalsIgnoreCase(questionItemBean.length)) {
				seconds.setVisibility(View.VISIBLE);
				seconds.setText(questionItemBean.length + "''");
			} else {
				seconds.setVisibility(View.GONE);
			}
			
			// The cast requires the animation ImageView's background to be an AnimationDrawable.
			final AnimationDrawable animDrawable = (AnimationDrawable) questionAnim.getBackground();
			questionBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The button and the animation travel in the map under fixed keys, and each
					// callback below reads them back from that map by the same keys.
					Map<String, Object> mapResObj = new HashMap<String, Object>();
					mapResObj.put("questionBtn", questionBtn);
					mapResObj.put("animDrawable", animDrawable);
					// A new MediaPlayerUtils is created on every tap, for this row's voiceUrl.
					new MediaPlayerUtils(questionItemBean.voiceUrl, mapResObj, new MediaPlayerVoiceListener() {
						@Override
						public void startPlayVoiceDo(Map<String, Object> mapResObj) {
							AnimationDrawable animDrawable = (AnimationDrawable) mapResObj.get("animDrawable");
							ImageButton questionBtn = (ImageButton) mapResObj.get("questionBtn");
							//语音播放中
							animDrawable.start();
							// The button stays disabled during playback and is re-enabled by both
							// the stop and the completion callbacks.
							questionBtn.setClickable(false);
						}

						@Override
						public void stopPlayVoiceDo(Map<String, Object> mapResObj) {
						    AnimationDrawable animDrawable = (AnimationDrawable) mapResObj.get("animDrawable");
						    ImageButton questionBtn = (ImageButton) mapResObj.get("questionBtn");
	                        animDrawable.stop();
	                        // Stop leaves the animation resting on frame 1, while completion
	                        // leaves it on frame 2.
	                        animDrawable.selectDrawable(1);
	                        questionBtn.setClickable(true);
						}

						@Override
						public void completionPlayVoiceDo(Map<String, Object> mapResObj) {
							AnimationDrawable animDrawable = (AnimationDrawable) mapResObj.get("animDrawable");
						    ImageButton questionBtn = (ImageButton) mapResObj.get("questionBtn");
							animDrawable.stop();
	                        animDrawable.selectDrawable(2);
	                        questionBtn.setClickable(true);
						}
					});
				}
			});
			
			viewLogicPicTextVoice(more,less,answer,copy,open,questionItemBean);
			viewLogic(scene,time,answer,evaluate,location,questionItemBean);
		} else if ("4".equals(questionItemBean.type)) {
			// Chat rows get no expand or copy wiring; the whole row is the tap target.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.orderlist_item_im, null);

			TextView time = (TextView) getView(convertView,R.id.orderlist_item_im_top_time);
			TextView question = (TextView) getView(convertView,R.id.orderlist_item_im_question);
			TextView answer = (TextView) getView(convertView,R.id.orderlist_item_im_answer);
			ImageView scene = (ImageView) getView(convertView,R.id.orderlist_item_im_scene);
			Button evaluate = (Button) getView(convertView,R.id.orderlist_item_im_evaluate);
			TextView location = (TextView) getView(convertView,R.id.orderlist_item_im_location);
			
			question.setText(questionItemBean.issue);
			
			viewLogic(scene,time,answer,evaluate,location,questionItemBean);
			
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Status 0 opens the live chat and passes the question id; status 1 opens the
					// history view without it; any other status does nothing on tap.
					if(questionItemBean.status.equalsIgnoreCase("0")){
						ctx.startActivity(new Intent(ctx, ChatActivity.class)
						.putExtra("isbreak", false)
						.putExtra("sessionId", questionItemBean.sessionId)
						.putExtra("trIMId", questionItemBean.trIMId)
						.putExtra("lastMsgId", questionItemBean.lastMsgId)
						.putExtra("questionId", questionItemBean.questionId));
					} else if(questionItemBean.status.equalsIgnoreCase("1")){
						ctx.startActivity(new Intent(ctx, ChatHistoryActivity.class)
						.putExtra("history", true)
						.putExtra("sessionId", questionItemBean.sessionId)
						.putExtra("trIMId", questionItemBean.trIMId)
						.putExtra("lastMsgId", questionItemBean.lastMsgId));
					}
				}
			});
		}
		// This runs after the type branches, so a welcome URL replaces any row click listener set
		// above, including the chat one, and the row opens the web page instead.
		if (questionItemBean.welcomeUrl != null && convertView != null) {
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ctx.startActivity(new Intent(ctx, WelcomeItemWebViewActivity.class).putExtra("welcomeUrl", questionItemBean.welcomeUrl));
				}
			});
		}
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	private String getFormatTime(String date, String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = null, yestaday = null,rts;
		Date dateNow = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateNow);
        today = sdf.format(calendar.getTime());
        // Subtracting one calendar day also crosses month and year boundaries correctly.
        calendar.add(Calendar.DATE, -1);
        yestaday = sdf.format(calendar.getTime());
        if(today.equals(date)){
        	rts = "今天" + " " + time;
        } else if(yestaday.equals(date)){
        	rts = "昨天" + " " + time;
        } else {
        	rts = date + " " + time;
        }
        return rts;
	}

	/**
	 * Maps scene ids 2 to 9 to a marker background, and any unlisted id keeps the view's current
	 * background.
	 */
	private void sceneLogic(TextView scene,String sceneId) {
		// Scene id "1" with no background change, but the name from SceneData is still set
		// below.
		if ("1".equals(sceneId)) {
		} else if ("2".equals(sceneId)) {
			scene.setBackgroundResource(R.drawable.mark_shop);
		} else if ("3".equals(sceneId)) {
			scene.setBackgroundResource(R.drawable.mark_landscape);
		} else if ("4".equals(sceneId)) {
			scene.setBackgroundResource(R.drawable.mark_food);
		} else if ("5".equals(sceneId)) {
			scene.setBackgroundResource(R.drawable.mark_way);
		} else if ("6".equals(sceneId)) {
			scene.setBackgroundResource(R.drawable.mark_hotel);
		} else if ("7".equals(sceneId)) {
			scene.setBackgroundResource(R.drawable.mark_car);
        } else if ("8".equals(sceneId)) {
            scene.setBackgroundResource(R.drawable.mark_urgent);
        } else if ("9".equals(sceneId)) {
            scene.setBackgroundResource(R.drawable.mark_other);
		}
		scene.setText(new SceneData().getSceneVerticalName(sceneId));
	}

	private void viewLogicPicTextVoice(final Button more,final Button less,final TextView answer,final Button copy,final Button open,final QuestionItemBean questionItemBean) {
		// Every row starts with more shown and less hidden, whatever the answer's real line count.
		more.setVisibility(View.VISIBLE);
		less.setVisibility(View.GONE);
		more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 100 lines serves as expanded and 4 as collapsed; the answer's own tap handler
				// below compares against 4 to pick a direction.
				answer.setMaxLines(100);
				more.setVisibility(View.GONE);
				less.setVisibility(View.VISIBLE);
			}
		});
		less.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				answer.setMaxLines(4);
				more.setVisibility(View.VISIBLE);
				less.setVisibility(View.GONE);
			}
		});
		
		answer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles by the current limit: exactly 4 expands, and any other value collapses
				// to 4, so a layout default other than 4 makes the first tap collapse.
				if(answer.getMaxLines() == 4){
					answer.setMaxLines(100);
					more.setVisibility(View.GONE);
					less.setVisibility(View.VISIBLE);
				} else {
					answer.setMaxLines(4);
					more.setVisibility(View.VISIBLE);
					less.setVisibility(View.GONE);
				}
			}
		});
		
		copy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Copy and open act only on answered questions (status 1). Copy puts the answer on
				// the clipboard with every occurrence of the answer prefix removed, not just the
				// leading one.
				if("1".equalsIgnoreCase(questionItemBean.status)){
					//获得剪贴板
					ClipboardManager cbm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
					//设置剪贴板内容为指定内容
					cbm.setText(questionItemBean.answer.replace("答:", ""));
					ToastUtil.showShort(ctx, "答案已复制到手机剪贴板");
				} else {
					ToastUtil.showShort(ctx, "答案正在疯狂输入，稍后再来吧");
				}
			}
		});
		
		open.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if("1".equalsIgnoreCase(questionItemBean.status)){
					// Passes the full answer, prefix included, to OpenTextActivity.
					ctx.startActivity(new Intent(ctx, OpenTextActivity.class).putExtra("msg", questionItemBean.answer));
				} else {
					ToastUtil.showShort(ctx, "答案正在疯狂输入，稍后再来吧");
				}
			}
		});
		
	}
	
	private void viewLogic(ImageView scene,TextView time,final TextView answer,final Button evaluateBtn,TextView location,final QuestionItemBean questionItemBean) {
		// Picks a flag image for the service language; a blank or unrecognised value hides the
		// image.
		if(StringUtil.isEmptyWithTrim(questionItemBean.serviceLan)){
			scene.setVisibility(View.GONE);
		}else if ("法".equalsIgnoreCase(questionItemBean.serviceLan)) {
			scene.setVisibility(View.VISIBLE);
			scene.setBackgroundResource(R.drawable.france);
		} else if ("英".equalsIgnoreCase(questionItemBean.serviceLan)) {
			scene.setVisibility(View.VISIBLE);
			scene.setBackgroundResource(R.drawable.united_kingdom);
		} else if ("西".equalsIgnoreCase(questionItemBean.serviceLan)) {
			scene.setVisibility(View.VISIBLE);
			scene.setBackgroundResource(R.drawable.spain);
		} else if ("韩".equalsIgnoreCase(questionItemBean.serviceLan)) {
			scene.setVisibility(View.VISIBLE);
			scene.setBackgroundResource(R.drawable.korea);
		} else if ("日".equalsIgnoreCase(questionItemBean.serviceLan)) {
			scene.setVisibility(View.VISIBLE);
			scene.setBackgroundResource(R.drawable.japan);
		} else if ("中".equalsIgnoreCase(questionItemBean.serviceLan)) {
			scene.setVisibility(View.VISIBLE);
			scene.setBackgroundResource(R.drawable.china);
		} else {
            scene.setVisibility(View.GONE);
        }
		// createdTime is appended unchanged after the date label.
		time.setText(getFormatTime(questionItemBean.date, questionItemBean.createdTime));
		
		if(StringUtil.isEmptyWithTrim(questionItemBean.address)){
			location.setVisibility(View.GONE);
		} else {
			location.setVisibility(View.VISIBLE);
			location.setText(questionItemBean.address);
		}
		
		// Only status 1 shows the answer. Otherwise a processing message replaces it, and the
		// rating button only shows a toast.
		if("1".equals(questionItemBean.status)){
			answer.setText(questionItemBean.answer);
			
			// With no stored rating the button offers rating; a stored rating shows its icon and
			// turns clicks off.
			if(StringUtil.isEmptyWithTrim(questionItemBean.evaluate)){
				evaluateBtn.setClickable(true);
				evaluateBtn.setText("评价");
				evaluateBtn.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.icon_pinjia), null, null, null);
				
				evaluateBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						View view= LayoutInflater.from(ctx).inflate(R.layout.orderlist_evaluation_pop, null);
						// The popup is focusable, and the empty BitmapDrawable background together
						// with outside touches lets a tap outside the popup dismiss it.
						evaluationPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                        evaluationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        evaluationPopupWindow.setOutsideTouchable(true);
                        
                        // Good, just and bad send ratings 2, 1 and 0. Each dismisses the popup,
                        // which triggers the listener that undims the window.
                        view.findViewById(R.id.orderlist_evaluation_pop_good).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								submitEvaluation(questionItemBean.questionId, evaluateBtn, "2");
								evaluationPopupWindow.dismiss();
							}
						});
                        view.findViewById(R.id.orderlist_evaluation_pop_just).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								submitEvaluation(questionItemBean.questionId, evaluateBtn, "1");
								evaluationPopupWindow.dismiss();
							}
						});
                        view.findViewById(R.id.orderlist_evaluation_pop_bad).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								submitEvaluation(questionItemBean.questionId, evaluateBtn, "0");
								evaluationPopupWindow.dismiss();
							}
						});
                        
                        // The dismiss listener resets the window alpha to 1, undoing the 0.3 dim
                        // applied just before the popup is shown.
                        evaluationPopupWindow.setOnDismissListener(new OnDismissListener() {
							public void onDismiss() {
								WindowManager.LayoutParams lp = ctx.getWindow().getAttributes();
								lp.alpha = 1f;
								ctx.getWindow().setAttributes(lp);
							}
						});
                        WindowManager.LayoutParams lp = ctx.getWindow().getAttributes();
						lp.alpha = 0.3f;
						ctx.getWindow().setAttributes(lp);
						
                        // The popup is anchored at the bottom of the host's drawer_layout view,
                        // which the host must contain.
                        evaluationPopupWindow.showAtLocation((View) ctx.findViewById(R.id.drawer_layout), Gravity.BOTTOM, 0, 0);
					}
				});
			} else {
				evaluateBtn.setClickable(false);
				evaluateBtn.setText("");
				setEvaluateValueBg(evaluateBtn,questionItemBean.evaluate);
			}
		} else {
			answer.setText("正在处理中...");
			// Unanswered rows keep the button clickable only to explain that rating waits for the
			// answer.
			evaluateBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ToastUtil.showShort(ctx, "正在处理中，翻译完再来评价吧");
				}
			});
		}
	}
	
	/**
	 * Holds only the most recently opened popup. Opening another overwrites it, and the choice
	 * handlers dismiss whatever this field holds when they are tapped.
	 */
	PopupWindow evaluationPopupWindow;
	/**
	 * Shows a progress dialog, then POSTs the default params plus userId, questionId and the
	 * rating as JSON. Every response path dismisses the dialog. A logged-in user bean must exist
	 * in PApplication, since its userId is read directly.
	 */
	public void submitEvaluation(final String questionId,final Button evaluateBtn,final String evaluateVaule){
		DialogUtils.create(ctx);
		
	    Map<String, Object> param = HttpCore.getDefaultParam(ctx);
	    param.put("userId", PApplication.application.userBean.userId);
	    param.put("questionId", questionId);
	    param.put("evaluate", evaluateVaule);
		JCall.JsonResultRequest(Request.Method.POST,
				Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SUBMITEVALUATION),
				JSON.toJSONString(param), BaseResult.class,
				new Listener<BaseResult>() {
					public void onResponse(BaseResult baseResult) {
						DialogUtils.dismiss();
						// Result 1 means success: the button becomes a disabled rating icon, and
						// every list item with this id gets the rating, so later getView calls
						// show it as rated instead of offering the popup again.
						if (baseResult != null && "1".equalsIgnoreCase(baseResult.result)) {
							evaluateBtn.setClickable(false);
							evaluateBtn.setText("");
							setEvaluateValueBg(evaluateBtn,evaluateVaule);
							for (QuestionItemBean q : questionList) if (q.questionId.equals(questionId)) q.evaluate = evaluateVaule;
							ToastUtil.showShort(ctx, "评价成功提交");
						} else if (baseResult != null) {
							ToastUtil.showShort(ctx, baseResult.msg);
						} else {
							ToastUtil.showShort(ctx, R.string.net_error);
						}
					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						DialogUtils.dismiss();
						ToastUtil.showShort(ctx, R.string.net_error);
					}
				});
	}
	
	private void setEvaluateValueBg(Button evaluateBtn,String evaluate) {
		// Values other than 0, 1 and 2 leave the current drawable in place.
		if("0".equals(evaluate)){
			evaluateBtn.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.evaluate_0), null, null, null);
		} else if("1".equals(evaluate)){
			evaluateBtn.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.evaluate_1), null, null, null);
		} else if("2".equals(evaluate)){
			evaluateBtn.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.evaluate_2), null, null, null);
		}
	}
	
}
