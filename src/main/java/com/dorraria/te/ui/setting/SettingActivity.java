/*
 * Settings screen whose rows open other screens or run account actions, with row visibility set by
 * login state. onCreate shows the password and logout rows by user type, wires an editable
 * root-URL field in debug builds that writes straight to SPManage, and shows a new-version badge
 * from the check result cached on the application object. Clicks are dispatched by view id. The
 * password row runs a validated dialog and POST. The version row calls checkApp, which caches the
 * response on the application before showCheckUpdate turns it into a forced or optional update
 * prompt. The shared Timer resets the debug tap counter and is cancelled in onDestroy.
 */
package com.dorraria.te.ui.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.AppManagerUtil;
import com.lorletec.jfk.util.StringUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.BaseResult;
import com.dorraria.te.http.result.CheckApkResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.loginregister.LoginActivity;
import com.dorraria.te.utils.ClearEditText;
import com.dorraria.te.utils.DialogUtils;
import com.dorraria.te.utils.UpdateUtils;
import com.dorraria.te.widge.PSAlertView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
	// titlebar
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button back;
	@JUIView(id = R.id.titlebar_title_tv, onClickListener = true)
	private TextView title;

	@JUIView(id = R.id.setting_changPass, onClickListener = true)
	private Button changPass;
	@JUIView(id = R.id.setting_term, onClickListener = true)
	private Button term;
	@JUIView(id = R.id.setting_feedback, onClickListener = true)
	private Button feedback;
	@JUIView(id = R.id.setting_contact, onClickListener = true)
	private Button contact;
	@JUIView(id = R.id.setting_checkVersion, onClickListener = true)
	private Button checkVersion;
	@JUIView(id = R.id.setting_about, onClickListener = true)
	private Button about;
	@JUIView(id = R.id.setting_quite, onClickListener = true)
	private Button quite;
	@JUIView(id = R.id.setting_newVersion)
	private ImageView newVersion;
	@JUIView(id = R.id.setting_super_url)
	private EditText superUrl;
	@JUIView(id = R.id.setting_changPass_layout)
	private RelativeLayout changPassLayout;
	@JUIView(id = R.id.setting_quite_layout)
	private LinearLayout quiteLayout;

	/**
	 * Holds the new password between the dialog's confirm click and the later success callback,
	 * which stores it with SPManage.setUserPass; each confirm click overwrites it.
	 */
	private String passString;

	/**
	 * One Timer serves every debug tap-reset task; each counted tap schedules its own task on it.
	 */
	private Timer timer = new Timer();

	/**
	 * Counts title taps in debug builds; six taps are counted, the seventh reveals the root-URL
	 * field, and any pending reset task sets it back to 0.
	 */
	private int clickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		back.setVisibility(View.VISIBLE);
		title.setText("设置");
		// Natively logged-in users see both the password and logout rows, third-party logins see
		// only the logout row, and any other status sees neither.
		if (getUserStatus() == UserType.LOGINED_NATIVES) {
			changPassLayout.setVisibility(View.VISIBLE);
			quiteLayout.setVisibility(View.VISIBLE);
		} else if (getUserStatus() == UserType.LOGINED_3TH) {
			changPassLayout.setVisibility(View.GONE);
			quiteLayout.setVisibility(View.VISIBLE);
		} else {
			changPassLayout.setVisibility(View.GONE);
			quiteLayout.setVisibility(View.GONE);
		}

		// 添加环境变量控制
		if (Conf.ConfEnvType == Conf.EnvType.Debug) {
			// When a root URL has already been saved, the field is shown at once holding
			// PARENT_URL and the title's click listener is removed, so the tap gesture is not
			// available.
			if (!StringUtil.isEmptyWithTrim(SPManage.getRootUrl(this))) {
				title.setOnClickListener(null);
				superUrl.setVisibility(View.VISIBLE);
				superUrl.setText(Conf.Url.PARENT_URL);
			}
			// The watcher is attached after the setText above, so that call saves nothing. Each
			// later edit, including the setText from the title-tap path, saves the full text with
			// SPManage.setRootUrl.
			superUrl.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					SPManage.setRootUrl(SettingActivity.this, s.toString());
				}
			});
		} else {
			// Outside debug builds the title loses its click listener, so the tap-count branch in
			// viewOnClickListener is never reached.
			title.setOnClickListener(null);
		}

		// 读取已保存的检测输出
		CheckApkResult checkApkOut = getAppApplication().checkApkResult;
		// Only a cached result of "1" that has data and a non-null updateStr is considered; any
		// other cached state leaves the badge untouched.
		if (checkApkOut != null && "1".equalsIgnoreCase(checkApkOut.result)
				&& checkApkOut.data != null && checkApkOut.data.updateStr != null) {
			int versionCode = AppManagerUtil.getVersionCode(this);
			String updateStr = checkApkOut.data.updateStr;
			if (updateStr.contains("|")) {
				updateStr.replace("|", "\n");
			}
			// 强制更新或提醒更新
			if (versionCode < checkApkOut.data.adapterVer) {
				newVersion.setVisibility(View.VISIBLE);
			} else if (versionCode < checkApkOut.data.curVer) {
				newVersion.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void viewOnClickListener(View v) {
		switch (v.getId()) {
		case R.id.setting_changPass:
			// A new dialog is built on each click, and setCancelable(false) keeps back presses
			// from closing it; only the cancel button or a valid confirm closes it.
			final Dialog dialog = new Dialog(this, R.style.alertView);
			dialog.setTitle(getString(R.string.setting_changepasword_title));
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.change_pass);
			final ClearEditText oldpasword = (ClearEditText) dialog
					.findViewById(R.id.setting_oldpasword);
			final ClearEditText pass = (ClearEditText) dialog
					.findViewById(R.id.setting_changPass);
			final ClearEditText rePass = (ClearEditText) dialog
					.findViewById(R.id.setting_re_changPass);

			final Button yes = (Button) dialog
					.findViewById(R.id.setting_changpass_yes);
			Button cancel = (Button) dialog
					.findViewById(R.id.setting_changpass_cancel);

			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String oldpassString = oldpasword.getText().toString()
							.trim();
					passString = pass.getText().toString().trim();
					String rePassString = rePass.getText().toString().trim();

					// Checks run in order and stop at the first failure: old password, new
					// password, repeat, length 6 to 16 after trimming, then equality. For example,
					// "abc" fails on length before any match check.
					if (TextUtils.isEmpty(oldpassString)) {
						showShortToast(R.string.setting_oldpasword_msg);
					} else if (TextUtils.isEmpty(passString)) {
						showShortToast(R.string.setting_pasword_msg);
					} else if (TextUtils.isEmpty(rePassString)) {
						showShortToast(R.string.setting_re_pasword_msg);
					} else if (passString.length() < 6
							|| passString.length() > 16) {
						showShortToast(R.string.setting_pasword_length_error);
					} else if (!passString.equals(rePassString)) {
						showShortToast(R.string.setting_pasword_match_error);
					} else {
						// The dialog closes before the request is sent, so after a failed request
						// the user opens a fresh, empty dialog.
						dialog.dismiss();

						Map<String, Object> param = HttpCore
								.getDefaultParam(SettingActivity.this);
						// The user name comes from SPManage rather than from the application's
						// userBean.
						param.put("userName", SPManage
								.getUserName(SettingActivity.this));
						param.put("userOldPwd", oldpassString);
						param.put("userNewPwd", passString);

						DialogUtils.create(SettingActivity.this);
						JCall.JsonResultRequest(
								Method.POST,
								Conf.Url.GetUrLPath(Conf.Url.HTTPURL_EDITPWD),
								JSON.toJSONString(param),
								BaseResult.class, new Response.Listener<BaseResult>() {
									@Override
									public void onResponse(BaseResult result) {
										DialogUtils.dismiss();
										if ("1"
												.equalsIgnoreCase(result.result)) {
											showShortToast("已修改成功");
											// The stored password changes only after the server
											// accepts the new one.
											SPManage.setUserPass(
													SettingActivity.this,
													passString);
										} else {
											showShortToast(result.msg);
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError arg0) {
										DialogUtils.dismiss();
										showShortToast(R.string.net_error);
									}
								});
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
			break;
		case R.id.titlebar_left_btn:
			finish();
			break;
		case R.id.titlebar_title_tv:
			if (Conf.ConfEnvType == Conf.EnvType.Debug) {
				// Taps 1 to 6 raise the count. The seventh reveals the field only if no reset has
				// fired, which means within 2 seconds of the first tap, since that tap's task
				// resets the count.
				if (clickCount < 6) {
					clickCount++;
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The reset runs on the UI thread, the same thread where this handler
							// reads and raises clickCount.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									clickCount = 0;
								}
							});
						}
					}, 2000);
				} else {
					// Setting the text here also fires the watcher attached in onCreate, which
					// saves PARENT_URL as the root URL.
					superUrl.setVisibility(View.VISIBLE);
					superUrl.setText(Conf.Url.PARENT_URL);
					showShortToast("恭喜你获得超级权限");
				}
			}
			break;
		case R.id.setting_term:
			startActivity(new Intent(this, TermActivity.class));
			break;
		case R.id.setting_feedback:
			// CUSTOMER users are sent to login instead of the feedback form.
			if (getUserStatus() == UserType.CUSTOMER) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, FeedbackActivity.class));
			}
			break;
		case R.id.setting_contact:

			String[] otherBtn = { "取消" };
			// The confirm button starts ACTION_CALL with the number parsed below; the extra cancel
			// button in otherBtn gets no listener here.
			PSAlertView.showAlertView(SettingActivity.this, "客服电话", "400-0000-000",
					null, "拨打", new PSAlertView.OnAlertViewClickListener() {
						@Override
						public void OnAlertViewClick() {
							Uri uri = Uri.parse("tel:4000000000");
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							startActivity(intent);
						}
					}, otherBtn, null, false).show();
			break;
		case R.id.setting_checkVersion:
			// The toast appears at once; the outcome arrives later, through showCheckUpdate or the
			// network-error toast.
			checkApp();
			showShortToast("正在检查新版本");
			break;
		case R.id.setting_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.setting_quite:
			// Logout disconnects chat if it is connected, then clears the saved password or
			// third-party id according to login type, stops push delivery, resets the first-IM
			// flag, drops the in-memory user, opens login and turns off the GPS check flag.
			if (EMChatManager.getInstance().isConnected()) {
				EMChatManager.getInstance().logout();
			}
			if (getUserStatus() == UserType.LOGINED_NATIVES) {
				SPManage.setUserPass(this, "");
			} else if (getUserStatus() == UserType.LOGINED_3TH) {
				SPManage.setUserId3th(this, "");
			}
			JPushInterface.stopPush(getApplicationContext());
			SPManage.setFirstIM(this, false);
			getAppApplication().userBean = null;
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			SPManage.setOpenGPSCheck(SettingActivity.this, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer discards any pending counter resets and ends its thread once the
		// screen is destroyed.
		timer.cancel();
	}

	/**
	 * 检测是否有新版本
	 */
	public void checkApp() {
		// Posts only the default parameters as JSON. A response replaces the application's cached
		// checkApkResult, which later SettingActivity instances read in onCreate; an error leaves
		// the cache as it was.
		JCall.JsonResultRequest(Method.POST,
				Conf.Url.GetUrLPath(Conf.Url.HTTPURL_CHECKVERSION),
				JSON.toJSONString(HttpCore.getDefaultParam(this)),
				CheckApkResult.class, new Response.Listener<CheckApkResult>() {
					@Override
					public void onResponse(CheckApkResult response) {
						getAppApplication().checkApkResult = response;
						showCheckUpdate();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						showShortToast(R.string.net_error);
					}
				});
	}

	/**
	 * 检测并提示更新
	 */
	private void showCheckUpdate() {
		// 保存检测输出
		final CheckApkResult checkApkOut = getAppApplication().checkApkResult;
		// The same guard as in onCreate applies; a result that fails it shows nothing at all, not
		// even the up-to-date toast.
		if (checkApkOut != null && "1".equalsIgnoreCase(checkApkOut.result)
				&& checkApkOut.data != null && checkApkOut.data.updateStr != null) {
			int versionCode = AppManagerUtil.getVersionCode(SettingActivity.this);
			String updateStr = checkApkOut.data.updateStr;
			// Each "|" in the release notes becomes a line break, so "a|b" shows as two lines.
			if (updateStr.contains("|")) {
				updateStr = updateStr.replace("|", "\n");
			}
			// 强制更新或提醒更新
			if (versionCode < checkApkOut.data.adapterVer) {
				PSAlertView.showAlertView(SettingActivity.this,
						getString(R.string.setting_new_version_title),
						updateStr, null,
						getString(R.string.setting_new_version_update),
						new PSAlertView.OnAlertViewClickListener() {
							@Override
							public void OnAlertViewClick() {
								// The download address is PARENT_URL with the server-given
								// relative url appended.
								final String url = Conf.Url.PARENT_URL
										+ checkApkOut.data.url;
								UpdateUtils utils = new UpdateUtils(
										SettingActivity.this, url);
								utils.showDownloadDialog(SettingActivity.this);
							}
						}, null, null, false).show();
			} else if (versionCode < checkApkOut.data.curVer) {
				String[] otherBtn = new String[] { getString(R.string.setting_new_version_cancel) };
				PSAlertView.showAlertView(SettingActivity.this,
						getString(R.string.setting_new_version_title),
						updateStr, null,
						getString(R.string.setting_new_version_update),
						new PSAlertView.OnAlertViewClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void OnAlertViewClick() {
								final String url = Conf.Url.PARENT_URL
										+ checkApkOut.data.url;
								// Queues the APK with the system DownloadManager, which shows
								// progress, notifies on completion, lists the file in the
								// downloads UI and saves it in the public Downloads directory as
								// fileName plus ".apk"; roaming downloads are not allowed.
								DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

								request.setMimeType("application/vnd.android.package-archive");
								request.setAllowedOverRoaming(false);

								// 设置通知
								request.setShowRunningNotification(true);
								request.setVisibleInDownloadsUi(true);
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								request.setDestinationInExternalPublicDir(
										Environment.DIRECTORY_DOWNLOADS,
										checkApkOut.data.fileName + ".apk");
								request.setTitle(getString(R.string.app_name));
								downloadManager.enqueue(request);
							}
						}, otherBtn, null, false).show();
			} else {
				showShortToast("当前是最新版本");
			}
		}
	}
}
