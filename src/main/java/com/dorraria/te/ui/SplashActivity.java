/*
 * Launch screen that plays a roughly 2.5 second intro animation while it starts background work: a
 * version check, loading the language list, and location. It then logs in with saved credentials,
 * if there are any. The login outcome picks the next screen, but gotoWhere waits on a worker
 * thread until the fade-in animation sets isAnimationEnd, then starts that screen on the UI
 * thread. So the next screen never opens before the intro finishes, however fast login is.
 */
package com.dorraria.te.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.dorraria.te.Conf;
import com.dorraria.te.LocationLogic;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.CheckApkResult;
import com.dorraria.te.http.result.LanguageListResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.loginregister.LoginActivity;
import com.dorraria.te.ui.loginregister.LoginLogic;

import java.util.Map;

/**
 * 启动加载界面
 *
 */
public class SplashActivity extends BaseActivity {

	@JUIView(id = R.id.splash_1)
	private ImageView splash1;
	@JUIView(id = R.id.splash_2)
	private ImageView splash2;
	@JUIView(id = R.id.splash_2_logo)
	private ImageView splash2logo;
	@JUIView(id = R.id.splash_2_text)
	private ImageView splash2text;

	/**
	 * The UI thread sets this flag in an animation callback, and gotoWhere's worker thread reads
	 * it; volatile makes the change visible to the polling loop.
	 */
	private volatile boolean isAnimationEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// 配置MTA相关
		initMTAConfig(false);
		// Both requests run on their own. Their results only fill fields on the application object
		// and are not waited for before leaving.
		checkApp();
		getLanguageList();
		//开始定位
		new LocationLogic().startLocation(this);
		// 查找本地是否已经登录过
		String userid3th = SPManage.getUserId3th(this);
		String username = SPManage.getUserName(this);
		String userpass = SPManage.getUserPass(this);

		// 登录
		if (!StringUtil.isEmptyWithTrim(userid3th)) {
			login("1", "", "", userid3th);
		} else if (!StringUtil.isEmptyWithTrim(username) && !StringUtil.isEmptyWithTrim(userpass)) {
			login("0", username, userpass, "");
		} else {
			gotoWhere(GuideActivity.class);
		}

		// The first image fades from full to 0.2 alpha, starting at 0.5 s and ending at 1.5 s, and
		// is then hidden. The fade-in starts at 0.5 s and runs 2 s, so its end, about 2.5 s after
		// start, releases gotoWhere.
		AlphaAnimation splash1GoneAnimation = new AlphaAnimation(1f, 0.2f);
		splash1GoneAnimation.setDuration(1000);
		splash1GoneAnimation.setStartOffset(500);
		splash1GoneAnimation.setFillAfter(true);
		AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
		showAnimation.setDuration(2000);
		showAnimation.setStartOffset(500);
		showAnimation.setFillAfter(true);
		// The logo drops from half its own height above its place down to its place, from 0.5 s to
		// 1.3 s. fillAfter keeps the end position.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF,
				0f);
		translateAnimation.setDuration(800);
		translateAnimation.setStartOffset(500);
		translateAnimation.setFillAfter(true);
		// Started from the drop's end listener, this lifts the logo by 20% of its height over 0.5
		// s and holds it there.
		final TranslateAnimation translateAnimationBack = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0f, Animation.RELATIVE_TO_SELF,
				-0.2f);
		translateAnimationBack.setDuration(500);
		translateAnimationBack.setFillAfter(true);

		splash1GoneAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				splash1.setVisibility(View.GONE);
			}
		});

		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationEnd = true;
			}
		});

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				splash2logo.startAnimation(translateAnimationBack);
			}
		});

		// splash2 and splash2text share one showAnimation instance, so its end listener is shared
		// by both views.
		splash1.startAnimation(splash1GoneAnimation);
		splash2.startAnimation(showAnimation);
		splash2logo.startAnimation(translateAnimation);
		splash2text.startAnimation(showAnimation);
	}

	/**
	 * A completed login or a login error both go to the guide if it has not been finished, and to
	 * SceneActivity if it has. Only a network failure goes straight to LoginActivity.
	 */
	public void login(String loginType, String username, String password, String threeUserId) {
		LoginLogic.login(this, loginType, username, password, threeUserId, "", false, new LoginLogic.LoginListener() {

			@Override
			public void successDo() {
				if(!SPManage.getGuideIsFinish(SplashActivity.this)) {
					//跳引导，并且已经登陆过		
					gotoWhere(GuideActivity.class);
				} else {
					//已经登录过，直接进入主页		
					gotoWhere(SceneActivity.class);
				}	
			}

			@Override
			public void errorDo() {
				if(!SPManage.getGuideIsFinish(SplashActivity.this)) {
					gotoWhere(GuideActivity.class);
				} else {
					gotoWhere(SceneActivity.class);
				}	
			}
			
			@Override
			public void errorNetWork() {
				gotoWhere(LoginActivity.class);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UserStat("TE");
	}

	/**
	 * Called with false in onCreate. That path turns off the statistics SDK's debug log, enables
	 * automatic exception capture, and reports at app launch rather than instantly.
	 */
	private void initMTAConfig(boolean isDebugMode) {
		if (isDebugMode) {
			// 打开debug开关,打印mta SDK运行日志，发布时需要关闭。
			StatConfig.setDebugEnable(true);
			// 设置实时发送模式
			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
		} else {
			StatConfig.setDebugEnable(false);
			StatConfig.setAutoExceptionCaught(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		}
	}

	/**
	 * Returns at once. The actual screen change is delayed until the intro animation has ended.
	 */
	@SuppressWarnings("rawtypes")
	private void gotoWhere(final Class clazz) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is polled every 200 ms. An interrupt is only printed and the loop keeps
				// waiting.
				while (!isAnimationEnd) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return; // 已按返回键退出
						startActivity(new Intent(SplashActivity.this, clazz));
						finish();
					}
				});
			}
		}).start();
	}

	public void checkApp() {
		String url = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_CHECKVERSION);
		JCall.JsonResultRequest(Method.POST, url, JSON.toJSONString(HttpCore.getDefaultParam(this)),
				CheckApkResult.class, new Response.Listener<CheckApkResult>() {

					@Override
					public void onResponse(CheckApkResult response) {
						// The version-check response is stored on the application as it is, and a
						// request error is ignored.
						getAppApplication().checkApkResult = response;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	public void getLanguageList() {
		Map<String, Object> param = HttpCore.getDefaultParam(this);
		String url = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LANGUAGE_LIST);
		JCall.JsonResultRequest(Method.POST, url, JSON.toJSONString(param),
				LanguageListResult.class, new Response.Listener<LanguageListResult>() {

					@Override
					public void onResponse(LanguageListResult result) {
						// Only result code "1" stores the language list. Any other code shows the
						// server's message instead.
						if ("1".equalsIgnoreCase(result.result)) {
							getAppApplication().languageList = result.data.list;
						} else {
							showShortToast(result.msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast(R.string.net_error);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back leaves the app through exitApp. gotoWhere's isFinishing check then stops any
		// pending screen change.
		exitApp();
	}
}
