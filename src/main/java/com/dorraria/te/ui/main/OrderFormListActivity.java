/*
 * Main screen of the translation client: it shows a paged list of the user's translation questions
 * for one scene and lets the user submit new text, voice or photo requests, or start a live
 * interpreter connection. onCreate restores the saved scene and calls chooseSceneType, which
 * resets the paging state (mintStart, isNoMoreMsg) and calls loadData; every successful submission
 * resets the same state and reloads. A live connection runs openConnectLogic, then
 * ConnectLogic.openConnect, then linkingPopwindow with a 60-second timeout; an acceptance
 * broadcast reaching openIMReceiver leads to tobackPop and then ChatActivity. All popups share the
 * single mPopWindow slot, and the hasCloseConnect flag, set through FlagIMReceiver, makes late
 * acceptance broadcasts be ignored once the user has cancelled.
 */
package com.dorraria.te.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.VoiceRecorder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.AppManagerUtil;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.im.ChatActivity;
import com.dorraria.im.listener.VoicePlayClickListener;
import com.dorraria.im.util.PasteEditText;
import com.dorraria.te.Conf;
import com.dorraria.te.LocationLogic;
import com.dorraria.te.PApplication;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.bean.LanguageBean;
import com.dorraria.te.http.bean.QuestionItemBean;
import com.dorraria.te.http.result.BaseResult;
import com.dorraria.te.http.result.CheckApkResult;
import com.dorraria.te.http.result.QuestionListResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.ConnectLogic;
import com.dorraria.te.ui.ConnectLogic.PopupWindowListener;
import com.dorraria.te.ui.bill.BillActivity;
import com.dorraria.te.ui.me.MyAccountActivity;
import com.dorraria.te.ui.photo.DaubActivity;
import com.dorraria.te.ui.photo.OrderSubmitTaskLogic;
import com.dorraria.te.ui.photo.OrderSubmitTaskLogic.SubmitSuccessListener;
import com.dorraria.te.ui.recharge.RechargeActivity;
import com.dorraria.te.ui.setting.SettingActivity;
import com.dorraria.te.ui.setting.TermActivity;
import com.dorraria.te.utils.BitmapHelper;
import com.dorraria.te.utils.DialogUtils;
import com.dorraria.te.utils.UpdateUtils;
import com.dorraria.te.widge.PSAlertView;
import com.dorraria.te.widge.PSAlertView.OnAlertViewClickListener;
import com.dorraria.te.widge.RoundImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrderFormListActivity extends BaseActivity {
	/**
	 * Broadcast action strings, used both to build the receivers' filters below and as the actions
	 * sent by this class; the two _FLAG actions are handled only by FlagIMReceiver.
	 */
	public static final String BROADCAST_CLOSE_CONNECT_OPENRECEIVER = "closeIMReceiver";
	public static final String BROADCAST_UPDATE_CLOSE_CONNECT = "closeIMConnect";
	public static final String BROADCAST_UPDATE_CLOSE_CONNECT_FLAG = "flagcloseIMConnect";
	public static final String BROADCAST_UPDATE_OPEN_CONNECT = "openIMConnect";
	public static final String BROADCAST_UPDATE_OPEN_CONNECT_FLAG = "flagOpenIMConnect";
	private static final String TAG = "IM";
	/**
	 * Static, so other classes can read it without an instance: true from onResume until onPause,
	 * meaning this screen is in the foreground.
	 */
	public static boolean ORDERFORMLISTACTIVITY_RECEIVER = false;
	/**
	 * Scene id "1" to "9", restored from SPManage in onCreate and replaced by chooseSceneType;
	 * sent as sceneId by loadData and passed to every OrderSubmitTaskLogic.
	 */
	private String sceneType = "1";
	private RoundImageView userPopLogo;
	private TextView userPopNickname, userPopAccount, userPopRecharge, userPopBill, userPopSetting;
	
	/**
	 * Fourteen record_animate frames; micImageHandler uses a message's what value as the index, so
	 * values must stay in the range 0 to 13.
	 */
	private Drawable[] micImages;//话筒图片
	/**
	 * Paging offset sent as "start"; grows by 10 after each full page and is set back to 0 before
	 * any full reload.
	 */
	private int mintStart = 0;
	/**
	 * Set when a page returns fewer than 10 items; while it is true, loadData responses only show
	 * a toast and leave the list unchanged.
	 */
	private boolean isNoMoreMsg = false;
	private ArrayList<QuestionItemBean> questionList = new ArrayList<QuestionItemBean>();
	private QuestionAdapter questionAdapter = null;
	/**
	 * Counts presses of the language switch button; its parity picks the direction in
	 * viewOnClickListener, and it returns to 0 when the language bar hides or a new language is
	 * saved.
	 */
	private int index = 0;
	/**
	 * Filled by refreshLanSwitch; srcLanId and tarLanId are sent only with uncharged text
	 * submissions.
	 */
	private String srcLanId, tarLanId, srcLanName, tarLanName;// 源语言id，目标语言id
	@JUIView(id = R.id.bootomBar)
	private LinearLayout bootomBarLayout;
	
	private PopupWindow mPopWindow;//底部弹出框
	private TextView lanSrcTv;
	private boolean isQuit = false;// 用户连续按两次退出程序标志变量
	/**
	 * langNames, langNamesShow and langIds are parallel arrays built once in languageListAndSet,
	 * so one list position indexes all three.
	 */
	private String[] langNames = null;//展示langName集合
	private String[] langNamesShow = null;//展示langName集合
	private String[] langIds = null;//展示langIds集合
	public ArrayList<LanguageBean> languageList;//语言列表
	private Dialog dialog = null;//语言提示框
	/**
	 * Runs the 2-second reset of isQuit for the double-back exit; cancelled in onDestroy.
	 */
	private Timer timer = new Timer();//双击退出定时器
	/**
	 * Created anew by each linkingPopwindow call and cancelled by tobackPop, the cancel button or
	 * its own task.
	 */
	private Timer outtimer;//开启链接60秒,自动断开
	private Button cancel;
	/**
	 * Set to true when the close-flag broadcast arrives; while true, openIMReceiver ignores
	 * everything. linkingPopwindow clears it for each new attempt.
	 */
	private Boolean hasCloseConnect=false;
	
	/**
	 * recordTimer is shared by all recordings; each press schedules a new recordTask on it.
	 * recordTime counts down seconds from 60, and recordTimeTaskHasUp stops a second ACTION_UP,
	 * real or synthetic, from being handled twice.
	 */
	private Timer recordTimer = new Timer(); // 录音计时器
	private int recordTime = 60; // 录音时计数
	private TimerTask recordTask;
	private boolean recordTimeTaskHasUp = false;
	
	@JUIView(id = R.id.im_entrance_text_layout)
	private RelativeLayout elayout;
	@JUIView(id = R.id.orderlist_greyView)
	private ImageView greyImageView;
	private PopupWindow popupWindow;
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button titleBarMenu;
	@JUIView(id = R.id.titlebar_title_tv)
	private TextView titleBarTitle;
	@JUIView(id = R.id.titlebar_right_round_btn, onClickListener = true)
	private RoundImageView titleBarUser;
	@JUIView(id = R.id.titlebar_right_btn_tv, onClickListener = true)
	private TextView titleBarRightText;
	/**
	 * drawerRel and mDrawerLayout are bound to the same view; drawerRel is used as the anchor for
	 * the bottom popups, and mDrawerLayout for the lock mode, measuring and closing.
	 */
	@JUIView(id = R.id.drawer_layout)
	private DrawerLayout drawerRel;
	@JUIView(id = R.id.drawer_layout)
	private DrawerLayout mDrawerLayout;
	@JUIView(id = R.id.orderlist_list)
	private PullToRefreshListView questionListView;
	@JUIView(id = R.id.orderlist_scene_all, onClickListener = true)
	private TextView sceneAll;
	@JUIView(id = R.id.orderlist_empty_view)
	private RelativeLayout orderlistEmptyView;
	@JUIView(id = R.id.orderlist_first_empty_view)
	private ScrollView orderlistFirstEmptyView;
	@JUIView(id = R.id.orderlist_scene_shop, onClickListener = true)
	private TextView sceneShop;
	@JUIView(id = R.id.orderlist_scene_landscape, onClickListener = true)
	private TextView sceneLandscape;
	@JUIView(id = R.id.orderlist_scene_food, onClickListener = true)
	private TextView sceneFood;
	@JUIView(id = R.id.orderlist_scene_way, onClickListener = true)
	private TextView sceneWay;
	@JUIView(id = R.id.orderlist_scene_hotel, onClickListener = true)
	private TextView sceneHotel;
	@JUIView(id = R.id.orderlist_scene_car, onClickListener = true)
	private TextView sceneCar;
	@JUIView(id = R.id.orderlist_scene_urgent, onClickListener = true)
	private TextView sceneUrgent;
	@JUIView(id = R.id.orderlist_scene_other, onClickListener = true)
	private TextView sceneOther;
	@JUIView(id = R.id.language_switch_bottom)
	private RelativeLayout botomBarLan;
	@JUIView(id = R.id.language_switch_line)
	private ImageView botomBarLanLine;
	@JUIView(id = R.id.language_switch_btn, onClickListener = true)
	private ImageView lanSwitchBtn;
	@JUIView(id = R.id.language_src)
	private TextView botomBarLanSrc;
	@JUIView(id = R.id.language_tar)
	private TextView botomBarLanTar;
	@JUIView(id = R.id.im_entrance_speak)
	private LinearLayout lPressToSpeak;// 录音键
	@JUIView(id = R.id.im_entrance_sendmessage)
	private PasteEditText sendmessageET;
	@JUIView(id = R.id.recording_container)
	private RelativeLayout recordingContainer;

	@JUIView(id = R.id.recording_hint)
	private TextView recordingHint;
	@JUIView(id = R.id.mic_image)
	private ImageView micImage;
	@JUIView(id = R.id.mic_time)
	private TextView micTime;

	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;

	// 底部文本或图片按钮
	@JUIView(id = R.id.im_entrance_btn_send, onClickListener = true)
	private Button bSend;
	@JUIView(id = R.id.im_entrance_btn_im, onClickListener = true)
	public Button bIm;
	@JUIView(id = R.id.im_entrance_btn_pic, onClickListener = true)
	private Button bPic;
	@JUIView(id = R.id.im_entrance_keyboard, onClickListener = true)
	private Button bSetModeKeyboard;
	@JUIView(id = R.id.im_entrance_voice, onClickListener = true)
	private Button bSetModeVoice;
	/**
	 * Runs the polling runnable that chooseSceneType posts until the drawer has been measured.
	 */
	private Handler mHandler;// 首次对话使用
	/**
	 * Created on the main thread, so frame changes requested by VoiceRecorder through this handler
	 * are applied on the UI thread.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			micImage.setImageDrawable(micImages[msg.what]);
		}
	};

	/**
	 * Binds state and listeners, restores the scene, then loads the list through chooseSceneType;
	 * receivers registered here are unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist);
		// The initial source language is the application's target language, which matches the
		// default (non-switched) direction in refreshLanSwitch.
		srcLanId = PApplication.application.tarLangId;
		srcLanName = PApplication.application.tarLangName;
		languageList = getAppApplication().languageList;
		mHandler = new Handler();
		voiceRecorder = new VoiceRecorder(micImageHandler);
		// Acquired when the speak button is pressed and released on ACTION_UP or when starting the
		// recording fails.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		// 录音动画
		micImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01), getResources().getDrawable(R.drawable.record_animate_02), getResources().getDrawable(R.drawable.record_animate_03), getResources().getDrawable(R.drawable.record_animate_04), getResources().getDrawable(R.drawable.record_animate_05), getResources().getDrawable(R.drawable.record_animate_06), getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08), getResources().getDrawable(R.drawable.record_animate_09), getResources().getDrawable(R.drawable.record_animate_10), getResources().getDrawable(R.drawable.record_animate_11), getResources().getDrawable(R.drawable.record_animate_12), getResources().getDrawable(R.drawable.record_animate_13), getResources().getDrawable(R.drawable.record_animate_14) };
		// 上次选择的场景
		sceneType = SPManage.getSceneType(this);
		// initUI
		titleBarMenu.setBackgroundResource(R.drawable.icon_menu);
		titleBarMenu.setVisibility(View.VISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);   //锁定侧滑
		// This call replaces the icon set two lines above, so the left button ends up showing
		// icon_user.
		titleBarMenu.setBackgroundResource(R.drawable.icon_user);
		titleBarRightText.setVisibility(View.VISIBLE);  // userBean.langName
		// A langName of "中文" is treated like no language: the label reads "服务语言". Otherwise it
		// shows the first character plus "—中"; for example "英语" gives "英—中".
		String lan = PApplication.application.userBean.langName;
		if(("中文").equalsIgnoreCase(lan)){
			lan = null;
		}
		titleBarRightText.setText( lan==null ? "服务语言" : (lan.substring(0, 1) +"—"+ "中"));
		titleBarUser.setVisibility(View.GONE);
		sendmessageET.addTextChangedListener(watcher);
		// Shows the first-text tip only once, guarded by the SPManage flag. TYPE_NULL keeps the
		// soft keyboard from opening under the tip, and initPopwindowFirstText sets a text input
		// type again.
		sendmessageET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!SPManage.getFirstText(OrderFormListActivity.this)) {
						SPManage.setFirstText(OrderFormListActivity.this, true);
						sendmessageET.setInputType(InputType.TYPE_NULL);
						initPopwindowFirstText();
					}
				}
			}
		});
		
		questionListView.setOnRefreshListener(onRefreshListener2);
		// User menu popup. The background drawable together with outside-touchable lets a tap
		// outside dismiss it, and the dismiss listener hides the grey overlay that
		// viewOnClickListener shows.
		if (popupWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.orderlist_user_pop, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					greyImageView.setVisibility(View.GONE);
				}
			});
			userPopLogo = (RoundImageView) view.findViewById(R.id.user_pop_logo);
			userPopNickname = (TextView) view.findViewById(R.id.user_pop_nickname);
			userPopAccount = (TextView) view.findViewById(R.id.user_pop_account);
			userPopRecharge = (TextView) view.findViewById(R.id.user_pop_recharge);
			userPopBill = (TextView) view.findViewById(R.id.user_pop_bill);
			userPopSetting = (TextView) view.findViewById(R.id.user_pop_setting);
			
			if (getAppApplication().userBean != null && !StringUtil.isEmptyWithTrim(getAppApplication().userBean.photo)) {
				JCall.loadImage(getAppApplication().userBean.photo, userPopLogo, R.drawable.account_logo, R.drawable.account_logo);
			}
			// Must run after the findViewById calls above, because it writes into userPopLogo,
			// userPopNickname and userPopAccount.
			showUserInfo();
			userPopLogo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderFormListActivity.this, MyAccountActivity.class));
				}
			});
			userPopNickname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderFormListActivity.this, MyAccountActivity.class));
				}
			});
			userPopAccount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderFormListActivity.this, MyAccountActivity.class));
				}
			});
			userPopRecharge.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderFormListActivity.this, RechargeActivity.class));
				}
			});
			userPopBill.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderFormListActivity.this, BillActivity.class));
				}
			});
			userPopSetting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderFormListActivity.this, SettingActivity.class));
				}
			});
		}

		lPressToSpeak.setOnTouchListener(new PressToSpeakListen());
		  //选择场景  ture=即时翻译界面
		chooseSceneType(sceneType, getIntent().getBooleanExtra(Conf.Constant.INTENT_SHOWIM, true), true);
		if (getIntent().getBooleanExtra("showDialogMsg", false)) {
			PSAlertView.showAlertView(this, "喜大普奔", "去邮箱激活赠送免费翻译哦", null, "知道了", null, null, null, false).show();
		}
		showCheckUpdate();
		// Listens for chat command messages and the two close actions; onDestroy unregisters it.
		closeIMReceiver = new CloseIMReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction(EMChatManager.getInstance().getCmdMessageBroadcastAction()); // 去聊天界面action
		intent.addAction(BROADCAST_CLOSE_CONNECT_OPENRECEIVER);             // 关闭了翻译，自己注销掉
		intent.addAction(BROADCAST_UPDATE_CLOSE_CONNECT);              //关闭了连接服务，更新列表
		registerReceiver(closeIMReceiver, intent);
		EMChat.getInstance().setAppInited();
	}

	private CloseIMReceiver closeIMReceiver;
	private FlagIMReceiver flagIMReceiver;

	/** 一个接收器收两种标示，只注册一次 */
	private void registerFlagIMReceiver() {
		// Called both from linkingPopwindow and from openIMReceiver; the null check keeps the
		// receiver to a single registration, which onDestroy undoes.
		if (flagIMReceiver==null) {
			flagIMReceiver=new FlagIMReceiver();
			IntentFilter intent1 = new IntentFilter();
			intent1.addAction(BROADCAST_UPDATE_OPEN_CONNECT_FLAG);
			intent1.addAction(BROADCAST_UPDATE_CLOSE_CONNECT_FLAG);
			registerReceiver(flagIMReceiver,intent1);
		}
	}
	private class FlagIMReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The open flag disables the cancel button of the linking popup; cancel is assigned in
			// linkingPopwindow, before this receiver can be registered from there.
			if (intent.getAction().equalsIgnoreCase(BROADCAST_UPDATE_OPEN_CONNECT_FLAG)) {
				cancel.setEnabled(false);
			}
			else if (intent.getAction().equalsIgnoreCase(BROADCAST_UPDATE_CLOSE_CONNECT_FLAG)) {
				// Read by openIMReceiver, which then drops any further acceptance broadcasts for
				// this attempt.
				hasCloseConnect=true;
			}
		}
	}
	private class CloseIMReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {   // message
			// A type "2" command message calls loadData with the current mintStart and
			// isNoMoreMsg, unlike the close-connect branch below, which resets both first.
			if (intent.getAction().equalsIgnoreCase(EMChatManager.getInstance().getCmdMessageBroadcastAction())) {  //去聊天界面接收的广播
				EMMessage message = intent.getParcelableExtra("message");
				try {   
			        String type = message.getStringAttribute("type");
					if ("2".equalsIgnoreCase(type)) {                  //type=2 意味着关闭聊天界面 收到推送列表需刷新
                        loadData();
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
			else if (intent.getAction().equalsIgnoreCase(BROADCAST_CLOSE_CONNECT_OPENRECEIVER)) {  //跳转到主页面时，销毁接收
				// The unregister call throws IllegalArgumentException when openIMReceiver was
				// never registered; the exception is swallowed.
				if (openIMReceiver != null)
					try { unregisterReceiver(openIMReceiver); } catch (IllegalArgumentException e) {} // 从列表继续的即时译未注册过
			}
			else if (intent.getAction().equalsIgnoreCase(BROADCAST_UPDATE_CLOSE_CONNECT)) {  //手机结束连线
				// Resetting the offset and flag makes loadData replace the list with the first
				// page.
				mintStart = 0;
				isNoMoreMsg = false;
				loadData();
			}
		}

	}
	/**
	 * Runs after a connection is accepted: it stops the timeout, swaps the linking popup for the
	 * interpreter card, and after 3000 ms opens ChatActivity and finishes this activity.
	 */
	private void tobackPop(){
		// Without this, the 60-second timeout could still close a connection that has already been
		// accepted.
		if(outtimer!=null){
			outtimer.cancel();
		}
		if (mPopWindow != null && mPopWindow.isShowing()) {   //等待弹窗取消
			mPopWindow.dismiss();
		}
		backPopwindow();
		// A local Timer used once; it is cancelled inside its own task after the task has run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {      //三秒钟后自行进入聊天界面
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshAlpha();
						startActivity(new Intent(OrderFormListActivity.this, ChatActivity.class));
						finish();
						timer.cancel();
						// By this point mPopWindow holds the interpreter card from backPopwindow,
						// so this dismisses that card.
						if (mPopWindow != null&& mPopWindow.isShowing()) {
							mPopWindow.dismiss();
						}
					}
				});
			}
		}, 3000);
	}
	
	/**
	 * Uses the cached checkApkResult. A result other than "1", or a missing data or updateStr,
	 * shows nothing.
	 */
	private void showCheckUpdate(){// 获取检查更新
		final CheckApkResult checkApkOut = getAppApplication().checkApkResult;
		if (checkApkOut != null && "1".equalsIgnoreCase(checkApkOut.result)) {
			if (checkApkOut.data == null || checkApkOut.data.updateStr == null) {
				return ;
			}
			// Two thresholds: below adapterVer, a dialog with only an update button opens
			// UpdateUtils. Otherwise, below curVer and while showUpdateDialogAgain holds, an
			// optional dialog downloads through DownloadManager. Example: installed 5, adapterVer
			// 4, curVer 6 gives the optional dialog.
			int versionCode = AppManagerUtil.getVersionCode(this);
			String updateStr=checkApkOut.data.updateStr;
			// The server separates lines with "|"; they become newlines for the dialog text.
			if(updateStr.contains("|")){
				updateStr=updateStr.replace("|", "\n");
			}
			if (versionCode < checkApkOut.data.adapterVer) {
				PSAlertView.showAlertView(OrderFormListActivity.this, getString(R.string.setting_new_version_title), updateStr, null,
						getString(R.string.setting_new_version_update), new OnAlertViewClickListener() {
					@Override
					public void OnAlertViewClick() {
						// 升级APK
						String url = Conf.Url.PARENT_URL + checkApkOut.data.url;
						UpdateUtils updateUtils = new UpdateUtils(OrderFormListActivity.this, url);
						updateUtils.showDownloadDialog(OrderFormListActivity.this);
					}
				}, null, null, false).show();
			} else if (versionCode < checkApkOut.data.curVer && getAppApplication().showUpdateDialogAgain) {// 不是最新版本，就显示稍后更新按钮
				// The optional dialog adds a second, "later" button through the otherBtn and
				// listener arrays, which must stay the same length.
				String[] otherBtn = {getString(R.string.setting_new_version_cancel)};
				PSAlertView.showAlertView(OrderFormListActivity.this, getString(R.string.setting_new_version_title), updateStr, null, getString(R.string.setting_new_version_update),
						new OnAlertViewClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void OnAlertViewClick() {
								// 下载最新版本
								String url = Conf.Url.PARENT_URL + checkApkOut.data.url;
								DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
								request.setMimeType("application/vnd.android.package-archive");// 设置MIME
								request.setAllowedOverRoaming(false);// 设置是否允许在漫游网络下载
								request.setShowRunningNotification(true);
								request.setVisibleInDownloadsUi(true);
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								// Saved in the public Downloads directory as the server-given
								// fileName plus ".apk".
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, checkApkOut.data.fileName + ".apk");
								// 设置用在下载器及下载完成的显示中
								request.setTitle(getString(R.string.app_name));
								downloadManager.enqueue(request);
								// Both choices clear showUpdateDialogAgain, so the optional prompt
								// is not shown again while that application flag stays false.
								getAppApplication().showUpdateDialogAgain = false;
							}
						}, otherBtn,
						new OnAlertViewClickListener[] { new OnAlertViewClickListener() {
							@Override
							public void OnAlertViewClick() {
								getAppApplication().showUpdateDialogAgain = false;
							}
						} }, false).show();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered by this activity must be removed before it goes away; the null
		// checks cover a FlagIMReceiver that was never created.
		if(closeIMReceiver != null){
			unregisterReceiver(closeIMReceiver);
		}
		if (flagIMReceiver!=null) {
			unregisterReceiver(flagIMReceiver);
		}
		// Cancelling the timers drops pending double-back and recording tasks so they cannot touch
		// views after destroy.
		timer.cancel();
		recordTimer.cancel();
	}

	@Override
	protected void onResume() {
		// Refreshes the popup's nickname, avatar and balance after returning from the account,
		// recharge or bill screens.
		super.onResume();
		showUserInfo();
		// If the GPS check preference is on and GPS is off, a dialog is shown first; in every
		// other case checkLanguage runs at once.
		if (SPManage.isOpenGPSCheck(this)) {
			LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (lManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				checkLanguage();
			} else {
				openGpsDialog();
			}
		} else {
			checkLanguage();
		}
		ORDERFORMLISTACTIVITY_RECEIVER=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lets other classes know this screen is no longer in the foreground.
		ORDERFORMLISTACTIVITY_RECEIVER=false;
		// Closes whichever language dialog checkLanguage or languageListAndSet last stored in the
		// dialog field.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 检查语言
	 */
	private void checkLanguage() {
		// Branches are checked in order: a status of "0" or a langName of "中文" forces the language
		// picker. Otherwise, scene "8" with an empty lastLangId shows the tip; a langId that
		// differs from lastLangId shows a notice; and scene "8" alone shows the tip.
		Html.fromHtml(String.format(getResources().getString(R.string.setting_lan)));
        if ("0".equalsIgnoreCase(getAppApplication().status)) {        //不在地球范围内
			languageListAndSet("您不在地球范围……\n请手动设置服务语言", false);
		} else {        //在地球范围内
			System.out.println("userBean.langName----"+PApplication.application.userBean.langName);
			if("中文".equalsIgnoreCase(PApplication.application.userBean.langName)){
				languageListAndSet("您现在在中国\n请手动设置服务语言", false);
			}else if ("".equals(getAppApplication().userBean.lastLangId)&& "8".equalsIgnoreCase(SPManage.getSceneType(OrderFormListActivity.this))) {
				
				// The tip popup is posted 100 ms later instead of being shown inside onResume
				// itself.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initPopwindowFirst();
					}
				}, 100);
			}else if(!( PApplication.application.userBean.langId.equalsIgnoreCase(getAppApplication().userBean.lastLangId))){
				dialog = new Dialog(this, R.style.lan_dialog);

				View convertView = LayoutInflater.from(this).inflate(R.layout.language_notice, null);
				dialog.setContentView(convertView);
				TextView dialogTitle = (TextView) convertView.findViewById(R.id.lan_dialog_tv2);
				Button dialogBtn = (Button) convertView.findViewById(R.id.lan_dialog_bt);
				dialogTitle.setText(PApplication.application.userBean.langName+"-中文");
				dialogBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}else if("8".equalsIgnoreCase(SPManage.getSceneType(OrderFormListActivity.this))){
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initPopwindowFirst();
					}
				}, 100);
			}
		}
	}

	private void openGpsDialog() {
		// The cancel button turns the GPS check off and goes on with checkLanguage. The "设置"
		// button keeps the check on, starts location and opens the system location settings, so
		// the next onResume checks again.
		PSAlertView.showAlertView(this, "为提供更精准的语言服务，建议您开启GPS", null, null, "取消", new OnAlertViewClickListener() {
			@Override
			public void OnAlertViewClick() {
				SPManage.setOpenGPSCheck(OrderFormListActivity.this, false);
				checkLanguage();
				showShortToast("已获得您的大概位置，如需精准位置服务请到手机位置设置中开启GPS");
			}
		}, new String[] { "设置" }, new OnAlertViewClickListener[] { new OnAlertViewClickListener() {
			@Override
			public void OnAlertViewClick() {
				SPManage.setOpenGPSCheck(OrderFormListActivity.this, true);
				new LocationLogic().startLocation(OrderFormListActivity.this);
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		} }, true).show();
	}

	/**
	 * 获取列表
	 */
	public void loadData() {
		// Posts userId, start=mintStart, pageSize=10 and sceneId, then merges the page into
		// questionList. Example: start 0 returns 10 items, so mintStart becomes 10; start 10
		// returns 4, so isNoMoreMsg becomes true; a later pull-up only shows the toast.
		DialogUtils.create(this);
		Map<String, Object> param = HttpCore.getDefaultParam(this);
		param.put("userId", getAppApplication().userBean.userId);
		param.put("start", mintStart + "");
		param.put("pageSize", "10");
		param.put("sceneId", sceneType);
		JCall.JsonResultRequest(Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_QUESTIONLIST), JSON.toJSONString(param), QuestionListResult.class, new Listener<QuestionListResult>() {
			@Override
			public void onResponse(QuestionListResult questionListResult) {
				DialogUtils.dismiss();
				// The refresh spinner is stopped before any early return, so it never stays
				// spinning.
				if (questionListView.isRefreshing()) {
					questionListView.onRefreshComplete();
				}
				// The check comes before the data is read, so once the flag is set, responses are
				// ignored until a caller resets it.
				if (isNoMoreMsg) {
					showToastShort(R.string.no_more_msg);
					return;
				}
				if (questionListResult == null || !"1".equalsIgnoreCase(questionListResult.result)) {
					return;
				}
				// An offset of 0 means a fresh load, so the old items are cleared before the page
				// is added.
				if (mintStart == 0) {
					questionList.clear();
				}
				questionList.addAll(questionListResult.data.questionList);
				if (questionAdapter == null) {
					questionAdapter = new QuestionAdapter(OrderFormListActivity.this, questionList);
					questionListView.setAdapter(questionAdapter);
				} else {
					questionAdapter.notifyDataSetChanged();
				}
				// When the list is empty, a totalQuestion of "0" shows the first-use view; any
				// other total shows the per-scene empty view.
				if (questionList.size() == 0) {
					questionListView.setVisibility(View.GONE);
					if("0".equalsIgnoreCase(questionListResult.data.totalQuestion)){
						orderlistFirstEmptyView.setVisibility(View.VISIBLE);
						orderlistEmptyView.setVisibility(View.GONE);
					}else{
						orderlistFirstEmptyView.setVisibility(View.GONE);
						orderlistEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					questionListView.setVisibility(View.VISIBLE);
					orderlistFirstEmptyView.setVisibility(View.GONE);
					orderlistEmptyView.setVisibility(View.GONE);
				}
				// Must stay equal to the pageSize of "10" sent above, or paging stops early or
				// asks for a page past the end.
				if (questionListResult.data.questionList.size() >= 10) {
					mintStart = mintStart + 10;
				} else {
					isNoMoreMsg = true;
				}
				// Scans the whole accumulated list. The first item with type "4" and status "0"
				// opens a single dialog, and the return ends the scan. "继续" reopens ChatActivity
				// with that item's session ids; "放弃" closes the connection.
				for (final QuestionItemBean questionItemBean : questionList) {
					if ("4".equalsIgnoreCase(questionItemBean.type) && "0".equalsIgnoreCase(questionItemBean.status)) {
						String[] otherBtn = {"放弃"};
						OnAlertViewClickListener[] otherButtonListeners = new OnAlertViewClickListener[2];
						otherButtonListeners[0] = new OnAlertViewClickListener() {
							@Override
							public void OnAlertViewClick() {
								DialogUtils.create(OrderFormListActivity.this);
								ConnectLogic.closeConnect(OrderFormListActivity.this, getAppApplication(), "2", "", questionItemBean.sessionId, questionItemBean.questionId, questionItemBean.trIMId, null, new PopupWindowListener() {
									@Override
									public void successDo() {
										// Marking the item "1" locally means the next scan in
										// loadData no longer picks it.
										questionItemBean.status = "1";
										questionAdapter.notifyDataSetChanged();
									}
								});
								// Runs as soon as closeConnect returns, not from successDo.
								DialogUtils.dismiss();
							}
						};
						PSAlertView.showAlertView(OrderFormListActivity.this, "小译提醒", "您有一个即时译正在处理，需要继续吗？", null, "继续", new OnAlertViewClickListener() {
							@Override
							public void OnAlertViewClick() {
								startActivity(new Intent(OrderFormListActivity.this, ChatActivity.class).putExtra("isbreak", false).putExtra("sessionId", questionItemBean.sessionId).putExtra("trIMId", questionItemBean.trIMId).putExtra("questionId", questionItemBean.questionId));
								finish();
							}
						}, otherBtn, otherButtonListeners, false).show();
						return;
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Paging state is left unchanged, so a retry asks for the same offset again.
				DialogUtils.dismiss();
				if (questionListView.isRefreshing()) {
					questionListView.onRefreshComplete();
				}
				ToastUtil.showShort(OrderFormListActivity.this, R.string.net_error);
			}
		});

	}

	// 首次输入文字不能跳出输入法界面回调
		public void initPopwindowFirstText() {
			// Sets multi-line text input again, replacing the TYPE_NULL set on first focus. It
			// then shows the one-time tip at the bottom as a focusable popup that its button
			// dismisses.
			sendmessageET.setInputType(InputType.TYPE_CLASS_TEXT	 //文字
		              | InputType.TYPE_TEXT_FLAG_MULTI_LINE); 
			
			RelativeLayout lanView = (RelativeLayout) getLayoutInflater().inflate(R.layout.first_text_pop, null);
			Button bTry = (Button) lanView.findViewById(R.id.first_text_bt);
			
			bTry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopWindow != null && mPopWindow.isShowing()) {
						mPopWindow.dismiss();
					}
				} 
			});
			// Replaces whatever popup mPopWindow held before, so later dismiss calls act on this
			// tip.
			mPopWindow = new PopupWindow(lanView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPopWindow.setTouchable(true);
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.update();

			mPopWindow.showAtLocation(drawerRel, Gravity.BOTTOM, 0, 0);
		}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored. TAKE_PHOTO_FROM_CAMERA_WITH_CROP_GET,
		// TAKE_PHOTO_FROM_GALLERY_WITH_CROP and filePath are inherited.
		if (resultCode == RESULT_OK) {
			Intent intentC;
			switch (requestCode) {
			case TAKE_PHOTO_FROM_CAMERA_WITH_CROP_GET:// 拍照
				// 拍照返回，进入涂鸦界面
				int rotate = BitmapHelper.getOrientation(filePath);
				// The photo is read with its EXIF rotation, scaled to the screen width and written
				// back over filePath as JPEG at quality 40. The rotation also goes to DaubActivity
				// as a string extra.
				try {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int screenWidth = dm.widthPixels;
					Bitmap bitmap = BitmapHelper.setRotate(filePath, rotate, screenWidth, true);
					if (bitmap != null) { // 读不出的照片原样交给涂鸦界面
						FileOutputStream out = new FileOutputStream(filePath);
						bitmap.compress(CompressFormat.JPEG, 40, out);
						out.close();
					}
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				intentC = new Intent(this, DaubActivity.class);
				intentC.putExtra("picturePath", filePath);
				intentC.putExtra("rotate", rotate + "");
				startActivity(intentC);
				// Finishing here means the list screen is rebuilt when the user comes back from
				// DaubActivity.
				finish();
				break;
			case TAKE_PHOTO_FROM_GALLERY_WITH_CROP:// 调用相册后返回
				if (data != null) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					// The file path is read from the MediaStore DATA column of the returned URI,
					// taking the first row.
					Cursor cursor = cr.query(uri, new String[] { Images.ImageColumns.DATA }, null, null, null);
					cursor.moveToFirst(); // 将游标移动到开头
					int idx = cursor.getColumnIndex(ImageColumns.DATA); // 得到图片数据列对应的索引
					String galleryPath = cursor.getString(idx); // 通过索引来获取图片数据列的结果，即得到图片的路径
					cursor.close(); // 结束对Cursor的使用
					// This rotation is measured on the gallery original, while DaubActivity
					// receives the compressed copy at filePath.
					int rotate2 = BitmapHelper.getOrientation(galleryPath);
					try {
						DisplayMetrics dm = getResources().getDisplayMetrics();
						int screenWidth = dm.widthPixels;
						Bitmap bitmap = BitmapHelper.setRotate(galleryPath, rotate2, screenWidth, true);
						if (bitmap != null) { // 压缩后的副本存到选图时定好的缓存文件，相册原图不动
							FileOutputStream out = new FileOutputStream(filePath);
							bitmap.compress(CompressFormat.JPEG, 40, out);
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					Intent intentD = new Intent(this, DaubActivity.class);
					intentD.putExtra("picturePath", filePath);
					intentD.putExtra("rotate", rotate2 + "");
					startActivity(intentD);
					finish();
				}
				break;

			default:
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	public void chooseSceneType(String sceneTypeId, boolean showIm, final boolean iscreat) {
		// Every id from "1" to "9" stores itself in sceneType and shows the bottom bar. An id
		// outside that range leaves sceneType as it was, yet is still saved to SPManage, and the
		// list reloads with the old sceneType.
		titleBarTitle.setText(new SceneData().getSceneName(sceneTypeId));
		if ("1".equals(sceneTypeId)) {
			sceneType = "1";
			bootomBarLayout.setVisibility(View.VISIBLE);
		} else if ("2".equals(sceneTypeId)) {
			sceneType = "2";
			bootomBarLayout.setVisibility(View.VISIBLE);
		} else if ("3".equals(sceneTypeId)) {
			sceneType = "3";
			bootomBarLayout.setVisibility(View.VISIBLE);
		} else if ("4".equals(sceneTypeId)) {
			sceneType = "4";
			bootomBarLayout.setVisibility(View.VISIBLE);
		} else if ("5".equals(sceneTypeId)) {
			sceneType = "5";
			bootomBarLayout.setVisibility(View.VISIBLE);
		} else if ("6".equals(sceneTypeId)) {
			sceneType = "6";
			bootomBarLayout.setVisibility(View.VISIBLE);
		} else if ("7".equals(sceneTypeId)) {
			sceneType = "7";
			bootomBarLayout.setVisibility(View.VISIBLE);
		} else if ("8".equals(sceneTypeId)) {
			sceneType = "8";
			bootomBarLayout.setVisibility(View.VISIBLE);
			// Only scene "8" with showIm set schedules the live-translation tip.
			if (showIm) {
				// 等侧滑布局完成测量后再弹出即时译提示
				Runnable showPopWindowRunnable = new Runnable() {
					@Override
					public void run() {
						// Polls every 100 ms until the drawer has a non-zero size, because the
						// popup is anchored to drawerRel. When iscreat is true it stops without
						// showing anything.
						if (mDrawerLayout != null && mDrawerLayout.getWidth() > 0 && mDrawerLayout.getHeight() > 0) {
							if (iscreat) {// 首次创建OrderFormListActivity
							} else {// 选择即时翻译

								initPopwindowFirst();
							}
							mHandler.removeCallbacks(this);// 删除Handler里的消息队列
						} else {
							mHandler.postDelayed(this, 100);// 发送一条消息时候执行当前方法
						}
					}
				};
				mHandler.post(showPopWindowRunnable);
			}
		} else if ("9".equals(sceneTypeId)) {
			sceneType = "9";
			bootomBarLayout.setVisibility(View.VISIBLE);
		}
		// The scene is saved before loading, so the next onCreate restores it, and the paging
		// reset makes loadData start from the first page.
		SPManage.setSceneType(OrderFormListActivity.this, sceneTypeId);
		mintStart = 0;
		isNoMoreMsg = false;
		loadData();
	}

	/** 余额字段可能是空串，空时按0算 */
	private static String orZero(String value) {
		// Used before Integer.parseInt and Double.parseDouble so a blank balance or count becomes
		// "0" instead of throwing; for example "" gives "0" and "3" stays "3".
		return StringUtil.isEmptyWithTrim(value) ? "0" : value;
	}

	private void showUserInfo() {
		// The avatar goes both to the popup logo and to the title bar view, and the balance string
		// is formatted with Html.fromHtml.
		if (getAppApplication().userBean != null && !StringUtil.isEmptyWithTrim(getAppApplication().userBean.photo)) {
			JCall.loadImage(getAppApplication().userBean.photo, userPopLogo, R.drawable.account_logo, R.drawable.account_logo);
			JCall.loadImage(getAppApplication().userBean.photo, titleBarUser, R.drawable.account_logo, R.drawable.account_logo);
		}
		if (getAppApplication().userBean != null) {
			userPopNickname.setText(getAppApplication().userBean.nickName + "");
		} else {
			userPopNickname.setText("");
		}
		// A blank remainMoney shows as 0.
		String remainMoney = "0";
		if (!StringUtil.isEmptyWithTrim(getAppApplication().remainMoney)) {
			remainMoney = getAppApplication().remainMoney;
		}
		userPopAccount.setText(Html.fromHtml(String.format(getResources().getString(R.string.user_pop_account), remainMoney)));
	}

	// 弹出语种选择框
	private void languageListAndSet(String title, boolean isTouchable) {
		// With no languages, no dialog is shown at all.
		if(languageList == null || languageList.size() == 0){
			return;
		}
		// The arrays are built only on the first call and reused afterwards; each row reads, for
		// example, "英语 — 中文".
		if (langNames == null) {
			langNames = new String[languageList.size()];
			langNamesShow = new String[languageList.size()];
			langIds = new String[languageList.size()];
			for (int i = 0; i < languageList.size(); i++) {
				langNames[i] = languageList.get(i).langName;
				langNamesShow[i] = languageList.get(i).langName + " — 中文";
				langIds[i] = languageList.get(i).langId;
			}

		}
		dialog = new Dialog(this, R.style.lan_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View convertView = LayoutInflater.from(this).inflate(R.layout.language_dialog, null);
		dialog.setContentView(convertView);
		LinearLayout dialogTit = (LinearLayout) convertView.findViewById(R.id.lan_dialog_ll);
		TextView dialogTitle = (TextView) convertView.findViewById(R.id.lan_dialog_tv);
		ListView dialogListView = (ListView) convertView.findViewById(R.id.lan_dialog_lv);
		// An empty title leaves the title row as it is in the layout; any other title makes it
		// visible.
		if (!"".equalsIgnoreCase(title)) {
			dialogTit.setVisibility(View.VISIBLE);
			dialogTitle.setText(title);
		}
		dialogListView.setAdapter(new MyAdapter(this, Arrays.asList(langNamesShow)));
		dialogListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Posts the chosen langId and langName. On result "1" it updates the title bar and
				// the application's user fields; any other result shows the server message and
				// keeps the dialog open.
				Map<String, Object> param = HttpCore.getDefaultParam(OrderFormListActivity.this);
				param.put("langId", langIds[position]);
				param.put("langName", langNames[position]);
				DialogUtils.create(OrderFormListActivity.this);
				JCall.JsonResultRequest(Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SUBMIT_LANGUAGE), JSON.toJSONString(param), BaseResult.class, new Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult result) {
						DialogUtils.dismiss();
						if ("1".equalsIgnoreCase(result.result)) {
							dialog.dismiss();
							showShortToast("成功设置语种");
							// Uses the same first-character format as onCreate, for example "日语"
							// gives "日—中".
							titleBarRightText.setText(languageList.get(position).langName.substring(0, 1)+"—中");
							PApplication.application.userBean.langName = langNames[position];
							PApplication.application.userBean.langId = langIds[position];
							getAppApplication().userBean.lastLangId = langIds[position];
							getAppApplication().userBean.lastLangName = langNames[position];
							// Status "1" and lastLangId equal to langId stop checkLanguage from
							// forcing the picker or the notice again.
							getAppApplication().status = "1";
							// Resets the switch parity, and refreshLanSwitch redraws the bar in
							// the default direction if there is text.
							index= 0;
							refreshLanSwitch(false, true);
							// When started with the lanSetting extra, this screen closes once the
							// language is saved.
							if (getIntent().getBooleanExtra("lanSetting", false)) {
								finish();
							}
						} else {// 设置出错
							showShortToast(result.msg);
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
		});
		dialog.show();
		// A forced picker, where isTouchable is false, cannot be closed with back; the user must
		// choose a language.
		if (!isTouchable) {
			dialog.setCancelable(false);
		}
	}

	@Override
	public void viewOnClickListener(View v) {
		// Handles clicks for the fields annotated with onClickListener = true.
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			// The grey overlay is hidden again by the user popup's dismiss listener.
			greyImageView.setVisibility(View.VISIBLE);
			popupWindow.showAsDropDown(findViewById(R.id.titleBar_line));
			break;
		case R.id.titlebar_right_btn_tv: // 选择服务语言
			languageListAndSet("", true);
			break;
		case R.id.language_switch_btn:		
			// An even index shows the reversed direction (user's language to target), an odd one
			// the default. Example: the first press, with index 0, reverses and index becomes 1;
			// the second press goes back.
			if (index % 2 != 0) {   
				refreshLanSwitch(false, true);     //语种方向翻转
			} else {
				refreshLanSwitch(true,true);
			}
			index++;
			break;
		case R.id.im_entrance_voice: // 录音键
			// Voice mode hides the text input and send button and always hides the language bar,
			// which also resets index.
			elayout.setVisibility(View.GONE);
			bSetModeVoice.setVisibility(View.GONE);
			bSetModeKeyboard.setVisibility(View.VISIBLE);
			bSend.setVisibility(View.GONE);
			lPressToSpeak.setVisibility(View.VISIBLE);
			bPic.setVisibility(View.VISIBLE);
			bIm.setVisibility(View.VISIBLE);
			refreshLanSwitch(false,false);
			break;
		case R.id.im_entrance_keyboard: // 键入键
			// Keyboard mode matches the buttons to the current text: empty text shows photo and
			// live-translation buttons, any text shows send and the language bar.
			elayout.setVisibility(View.VISIBLE);
			bSetModeKeyboard.setVisibility(View.GONE);
			bSetModeVoice.setVisibility(View.VISIBLE);
			sendmessageET.requestFocus();
			lPressToSpeak.setVisibility(View.GONE);
			if (TextUtils.isEmpty(sendmessageET.getText())) { // 文本为空时，照相机和即时翻译界面
				bPic.setVisibility(View.VISIBLE);
				bIm.setVisibility(View.VISIBLE);
				bSend.setVisibility(View.GONE);
				refreshLanSwitch(false,false);
			} else {
				bPic.setVisibility(View.GONE);
				bIm.setVisibility(View.GONE);
				bSend.setVisibility(View.VISIBLE);
				refreshLanSwitch(false,true);
			}
			break;
		case R.id.im_entrance_btn_pic:
			// Photos need at least one remaining use or a balance of 2 or more. Example: count "0"
			// and money "1.5" are refused; count "0" and money "2" are allowed.
			if (Integer.parseInt(orZero(getAppApplication().remainCount)) < 1 && !(Double.parseDouble(orZero(getAppApplication().remainMoney)) >= 2)) {
				ToastUtil.showShort(OrderFormListActivity.this, "剩余次数为0，剩余金额不足");
				return;
			}
			doPickPhotoAction(false, "选择需要翻译的图片");
			break;
		case R.id.im_entrance_btn_im:
			// The first tap ever shows the tip, whose try button calls openConnectLogic; later
			// taps connect directly.
			if (!SPManage.getFirstIM(this)) {
				SPManage.setFirstIM(this, true);
				initPopwindowFirst();
			} else {
				openConnectLogic();     // 链接聊天服务
			}
			break;
		case R.id.im_entrance_btn_send:
			// With text charging on, a remaining use is spent first, then 2 from the balance, and
			// the toast is built from values captured before submitting. Example: count 3 gives a
			// toast with 2 left; count 0 and money 10.0 gives 8.0.
			if (SPManage.getTextCharged(this)) {
				final int remainCount = Integer.parseInt(orZero(getAppApplication().remainCount));
				final Double remainMoney = Double.parseDouble(orZero(getAppApplication().remainMoney));
				if (remainCount >= 1) {
					new OrderSubmitTaskLogic(OrderFormListActivity.this, "2", sendmessageET.getText().toString(), null, "", sceneType, "", "", new SubmitSuccessListener() {
						@Override
						public void successDo() {
							sendmessageET.setText("");
							ToastUtil.showLong(OrderFormListActivity.this, "主人，使用套餐翻译1次，套餐剩余" + (remainCount - 1) + "次");
							mintStart = 0;
							isNoMoreMsg = false;
							loadData();
						}
					}).execute("");
				} else if (remainMoney >= 2) {
					// The balance path sends type "2" with empty language ids, just like the count
					// path.
					new OrderSubmitTaskLogic(OrderFormListActivity.this, "2", sendmessageET.getText().toString(), null, "", sceneType, "", "", new SubmitSuccessListener() {
						@Override
						public void successDo() {
							sendmessageET.setText("");
							ToastUtil.showLong(OrderFormListActivity.this, "主人，当前余额" + (remainMoney - 2) + "元，本次扣费2元");
							mintStart = 0;
							isNoMoreMsg = false;
							loadData();
						}
					}).execute("");
				} else {
					ToastUtil.showLong(OrderFormListActivity.this, "主人，余额不足，请充值");
				}
			} else {       // !SPManage.getTextCharged(this)
				// Only the uncharged path sends the language pair chosen in refreshLanSwitch.
				new OrderSubmitTaskLogic(OrderFormListActivity.this, "2", sendmessageET.getText().toString(), null, "", sceneType, srcLanId, tarLanId, new SubmitSuccessListener() {
					@Override
					public void successDo() {
						sendmessageET.setText("");
						mintStart = 0;
						isNoMoreMsg = false;
						loadData();
					}
				}).execute("");
			}
			break;
		case R.id.orderlist_scene_all:
			// Each scene item reloads the list for its scene with showIm set and iscreat false,
			// then closes the drawer.
			chooseSceneType("1", true, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.orderlist_scene_shop:
			chooseSceneType("2", true, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.orderlist_scene_landscape:
			chooseSceneType("3", true, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.orderlist_scene_food:
			chooseSceneType("4", true, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.orderlist_scene_way:
			chooseSceneType("5", true, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.orderlist_scene_hotel:
			chooseSceneType("6", true, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.orderlist_scene_car:
			chooseSceneType("7", true, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.orderlist_scene_urgent:
			chooseSceneType("8", true, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.orderlist_scene_other:
			chooseSceneType("9", true, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Hides the bar and resets index when the text is empty or visible is false. Otherwise
	 * switchable false gives application target language to user language, and true gives the
	 * reverse; the flags and names follow.
	 */
	private void refreshLanSwitch(boolean switchable, boolean visible) {
		// 根据界面上语种
		if (TextUtils.isEmpty(sendmessageET.getText()) || !visible) {
			index = 0;
			botomBarLan.setVisibility(View.GONE);
			botomBarLanLine.setVisibility(View.GONE);
		} else {
			if (!switchable) {
				srcLanId = PApplication.application.tarLangId;
				tarLanId = PApplication.application.userBean.langId;
				srcLanName = PApplication.application.tarLangName;
				tarLanName = PApplication.application.userBean.langName;
			} else {
				srcLanId = PApplication.application.userBean.langId;
				tarLanId = PApplication.application.tarLangId;
				srcLanName = PApplication.application.userBean.langName;
				tarLanName = PApplication.application.tarLangName;
			}
			setPic(srcLanId, true);
			setPic(tarLanId, false);
			botomBarLanSrc.setText(srcLanName);
			botomBarLanTar.setText(tarLanName);
			botomBarLan.setVisibility(View.VISIBLE);
			botomBarLanLine.setVisibility(View.VISIBLE);
		}

	}

	private void setPic(String lanId, boolean isSrc) {
		Drawable drawable = null;
		// Only ids 1, 2, 3, 4, 7 and 11 have flag drawables; any other id leaves the previous flag
		// on that label.
		if ("4".equalsIgnoreCase(lanId)) {
			drawable = getResources().getDrawable(R.drawable.france);
		} else if ("2".equalsIgnoreCase(lanId)) {
			drawable = getResources().getDrawable(R.drawable.united_kingdom);
		} else if ("11".equalsIgnoreCase(lanId)) {
			drawable = getResources().getDrawable(R.drawable.spain);
		} else if ("7".equalsIgnoreCase(lanId)) {
			drawable = getResources().getDrawable(R.drawable.korea);
		} else if ("3".equalsIgnoreCase(lanId)) {
			drawable = getResources().getDrawable(R.drawable.japan);
		} else if ("1".equalsIgnoreCase(lanId)) {
			drawable = getResources().getDrawable(R.drawable.china);
		}
		if (drawable != null) {
			// setCompoundDrawables draws using the drawable's bounds, so the bounds must be set
			// first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			if (isSrc) {
				botomBarLanSrc.setCompoundDrawables(drawable, null, null, null);
			} else {
				botomBarLanTar.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}

	/**第一次开户提醒*/
	public void initPopwindowFirst() {
		// The tip popup's cancel button only dismisses it; its try button dismisses it and then
		// starts the connection through openConnectLogic.
		RelativeLayout lanView = (RelativeLayout) getLayoutInflater().inflate(R.layout.welcome_pop, null);
		ImageButton bCancel = (ImageButton) lanView.findViewById(R.id.lan_cancel_bt);
		Button bTry = (Button) lanView.findViewById(R.id.lan_try_bt);
		bCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});

		bTry.setOnClickListener(new OnClickListener() {      
			@Override
			public void onClick(View v) {
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
				openConnectLogic();
			}
		});
		mPopWindow = new PopupWindow(lanView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.update();

		mPopWindow.showAtLocation(drawerRel, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Records while the button is held and submits on release if enough balance remains. A timer
	 * counts down 60 seconds and injects a release when time runs out; dragging above the button's
	 * top edge cancels.
	 */
	class PressToSpeakListen implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) // 监听动作按下与抬起事件
			{
			case MotionEvent.ACTION_DOWN: // 按下动作
				try {
					v.setPressed(true);
					// The screen wake lock keeps the display on during recording.
					wakeLock.acquire();
					// 如果正在播放语音，
					if (VoicePlayClickListener.isPlaying) {
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					}
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					voiceRecorder.startRecording(null, "", getApplicationContext());
					recordTime = 60;
					recordTimeTaskHasUp = false;
					// Runs on the timer thread at 0, 1, 2 … seconds; the view changes are posted
					// to the UI thread. Example: the value 10 is first shown 50 s after the press,
					// and at 60 s recordTime reaches 0 and a synthetic ACTION_UP is dispatched.
					recordTask = new TimerTask() {
						@Override
						public void run() {
							System.out.println(recordTime);
							if (recordTime == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										lPressToSpeak.setPressed(false);
										lPressToSpeak.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, lPressToSpeak.getLeft() + 5, lPressToSpeak.getTop() + 5, 0));
									}
								});
							} else {
								if (recordTime <= 10) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											micImage.setVisibility(View.INVISIBLE);
											micTime.setVisibility(View.VISIBLE);
											micTime.setText(recordTime + "");
										}
									});
								}
								recordTime--;
							}
						}
					};
					// Delay 0 and period 1000 ms, so the first tick runs at once and takes
					// recordTime from 60 to 59.
					recordTimer.schedule(recordTask, 0, 1000);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					if (voiceRecorder != null) {
						voiceRecorder.discardRecording();
					}
					recordingContainer.setVisibility(View.INVISIBLE);
					if (recordTask != null) {
						recordTask.cancel();
					}
					micImage.setVisibility(View.VISIBLE);
					micTime.setVisibility(View.GONE);
					return false;
				}
			case MotionEvent.ACTION_MOVE: {
				// A negative y means the finger is above the button's top edge, so the hint
				// switches to release-to-cancel.
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			}
			case MotionEvent.ACTION_UP: // 抬起动作
				// Stops the real release after a timeout, or the synthetic one after a real
				// release, from submitting twice; ACTION_DOWN clears it.
				if (recordTimeTaskHasUp) {
					return true;
				}
				recordTimeTaskHasUp = true;
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				if (event.getY() < 0) {
					// if moved out of bounds, discard the
					// record.
					voiceRecorder.discardRecording();
				} else {
					try {
						// A positive length is submitted, -1011 means no record permission, and
						// any other value counts as too short.
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							final int remainCount = Integer.parseInt(orZero(getAppApplication().remainCount));
							final Double remainMoney = Double.parseDouble(orZero(getAppApplication().remainMoney));
							if (remainCount >= 1) {
								// The duration sent is 60 - recordTime, in seconds. Example: a
								// release about 5.5 s after the press follows 6 ticks, so
								// recordTime is 54 and "6" is sent.
								new OrderSubmitTaskLogic(OrderFormListActivity.this, "3", "", voiceRecorder.getVoiceFilePath(), (60 - recordTime) + "", sceneType, "", "", new SubmitSuccessListener() {
									@Override
									public void successDo() {
										ToastUtil.showLong(OrderFormListActivity.this, "主人，使用套餐翻译1次，套餐剩余" + (remainCount - 1) + "次");
										mintStart = 0;
										isNoMoreMsg = false;
										loadData();
									}
								}).execute("");
							} else if (remainMoney >= 2) {
								new OrderSubmitTaskLogic(OrderFormListActivity.this, "3", "", voiceRecorder.getVoiceFilePath(), (60 - recordTime) + "", sceneType, "", "", new SubmitSuccessListener() {
									@Override
									public void successDo() {
										ToastUtil.showLong(OrderFormListActivity.this, "主人，当前余额" + (remainMoney - 2) + "元，本次扣费2元");
										mintStart = 0;
										isNoMoreMsg = false;
										loadData();
									}
								}).execute("");
							} else {
								ToastUtil.showLong(OrderFormListActivity.this, "主人，余额不足，请充值");
							}
						} else if (length == -1011) {     // no permission
							Toast.makeText(OrderFormListActivity.this, "无录音权限", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(OrderFormListActivity.this, "录音时间太短", Toast.LENGTH_SHORT).show();
						}
						recordTask.cancel();
						micImage.setVisibility(View.INVISIBLE);
						micTime.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(OrderFormListActivity.this, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
					}
				}
				// Whatever the outcome, the countdown stops and the mic image replaces the seconds
				// text.
				recordTask.cancel();
				micImage.setVisibility(View.VISIBLE);
				micTime.setVisibility(View.GONE);
				return true;
			// Other actions, such as ACTION_CANCEL, hide the overlay and throw the recording away.
			default:
				recordingContainer.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return false;
			}

		}
	}

	/**登陆弹窗*/
	@Deprecated
	private void loginPopwindow() {
		// Calls login again and again on the calling thread until the chat manager reports a
		// connection. It then builds the login popup showing remaining plus free minutes; its send
		// button checks the balance and calls ConnectLogic.openConnect.
		while(!EMChatManager.getInstance().isConnected()){
			EMChatManager.getInstance().login(PApplication.application.userBean.userId, PApplication.application.imPassword, new EMCallBack() {//回调
				@Override
				public void onSuccess() {
					System.out.println("环信登录成功");
				}

				@Override
				public void onProgress(int progress, String status) {}

				@Override
				public void onError(int code, String message) {
					System.out.println("环信登录失败");
				}
			});
		}
			
		// Blank counts are replaced with "0" before parsing, so the sum below does not throw on
		// empty strings.
		String availableFreeTime="0",remainTime="0",remainMoney="0";    //availableFreeTime可用赠送時長
		if(!"".equals(getAppApplication().availableFreeTime)){
		 availableFreeTime = getAppApplication().availableFreeTime;
		}
		if(!"".equals(getAppApplication().remainTime)){
		 remainTime=getAppApplication().remainTime;
		}
		if(!"".equals(getAppApplication().remainMoney)){
		 remainMoney=getAppApplication().remainMoney; 
		}
		
		int time = Integer.parseInt(remainTime) + Integer.parseInt(availableFreeTime);
		RelativeLayout lanView = (RelativeLayout) getLayoutInflater().inflate(R.layout.login_pop, null);
		ImageView lanSrc = (ImageView) lanView.findViewById(R.id.lan_src);
		lanSrcTv = (TextView) lanView.findViewById(R.id.lan_src_login_tv);
		TextView tasteTime = (TextView) lanView.findViewById(R.id.taste_time);                      // 赠送时间
		tasteTime.setText(Html.fromHtml(String.format(getResources().getString(R.string.remain_time), time)));
		Button send = (Button) lanView.findViewById(R.id.operate_send);
		TextView chargeStandard = (TextView) lanView.findViewById(R.id.charge_standard);
		chargeStandard.setClickable(true);

		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			refreshAlpha();
		}
		// Any popup still showing is dismissed first, and the window alpha is restored before
		// initPopwindow dims it again.
		mPopWindow = initPopwindow(lanView);

		chargeStandard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderFormListActivity.this, TermActivity.class));
			}
		});
		
		final String availableFreeTimeText = availableFreeTime;
		final String remainTimeText = remainTime;
		final String remainMoney2 = remainMoney;
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					refreshAlpha();
					// Refuses when both minute counts are 0 or less and the balance is not above
					// 2; when only the minutes are used up it warns about per-minute charging and
					// still connects.
					if (Integer.valueOf(availableFreeTimeText) <= 0 && Integer.valueOf(remainTimeText) <= 0&& !(Double.valueOf(remainMoney2)>2)){              //余额判断
						ToastUtil.showLong(OrderFormListActivity.this,"主人，请先至个人中心充值");
					}else{
						if (Integer.valueOf(availableFreeTimeText)+ Integer.valueOf(remainTimeText)==0  && Double.valueOf(remainMoney2)>2){
							ToastUtil.showLong(OrderFormListActivity.this,"主人，套餐已用完将按2元/分钟收取费用，购买套餐更实惠哦。");
						}
						ConnectLogic.openConnect(sceneType, PApplication.application.userBean.langId, "1", OrderFormListActivity.this, getAppApplication(), openIMReceiver, new PopupWindowListener() {
							@Override
							public void successDo() {
								linkingPopwindow();               // 发起链接弹窗
							}
						});
					}
				
				}
			}
		});
		lanSrc.setClickable(true);
		mPopWindow.setFocusable(true);
		mPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				refreshAlpha();
			}
		});
		mPopWindow.showAtLocation(drawerRel, Gravity.BOTTOM, 0, 0);

	}
	/**电话链接**/
	private void openConnectLogic(){
		// Gate: free minutes 0 or less, paid minutes 0 or less and money not above 2 gives the
		// recharge toast. Only three languages continue. Example: "0", "0", "2" is refused, and
		// "0", "0", "2.5" connects with the charging notice.
		String availableFreeTime="0",remainTime="0",remainMoney="0";
		if(!"".equals(getAppApplication().availableFreeTime)){
		 availableFreeTime = getAppApplication().availableFreeTime;
		}
		if(!"".equals(getAppApplication().remainTime)){
		 remainTime=getAppApplication().remainTime;
		}
		if(!"".equals(getAppApplication().remainMoney)){
		 remainMoney=getAppApplication().remainMoney; 
		}
		
		
		int time = Integer.parseInt(remainTime) + Integer.parseInt(availableFreeTime);
		String langName=PApplication.application.userBean.langName;
		if(Integer.valueOf(availableFreeTime)<=0 && Integer.valueOf(remainTime)<=0&& !(Double.valueOf(remainMoney)>2)){
			ToastUtil.showShort(OrderFormListActivity.this, "主人，请先至个人中心充值");
		}else if("英语".equalsIgnoreCase(langName) || "日语".equalsIgnoreCase(langName) || "韩语".equalsIgnoreCase(langName)){	
			// If the chat manager is not connected, login runs on a background task; otherwise the
			// connection opens at once.
			if(!EMChatManager.getInstance().isConnected()){
				final String availableFreeTimeText2 = availableFreeTime;
				final String remainTimeText2 = remainTime;
				final String remainMoney2 = remainMoney;
				
				new AsyncTask() {
				private final AtomicBoolean opened = new AtomicBoolean();   // 连上之前可能多次登录成功，连接只开一次
				@Override
				protected Object doInBackground(Object... params) {
					// Keeps calling login until the connection is up, so onSuccess can fire more
					// than once.
					while (!EMChatManager.getInstance().isConnected()) {
						EMChatManager.getInstance().login(PApplication.application.userBean.userId, PApplication.application.imPassword, new EMCallBack() {//回调
							@Override
						public void onSuccess() {
								System.out.println("环信登录成功");
								if (opened.getAndSet(true)) {
									return;
								}
								// The charging notice appears only when both minute counts add up
								// to 0 and the balance is above 2.
								if (Integer.valueOf(availableFreeTimeText2)+ Integer.valueOf(remainTimeText2)==0  && Double.valueOf(remainMoney2)>2){
									ToastUtil.showShort(OrderFormListActivity.this, "主人，套餐已用完将按2元/分钟收取费用，购买套餐更实惠哦。");
								}
								ConnectLogic.openConnect(sceneType, PApplication.application.userBean.langId, "1", OrderFormListActivity.this, getAppApplication(), openIMReceiver, new PopupWindowListener() {
									@Override
									public void successDo() {
										linkingPopwindow();               // 发起链接弹窗
									}
								});
						
							}

							@Override
							public void onProgress(int progress, String status) {}
							@Override
							public void onError(int code, String message) {
								System.out.println("环信登录失败");
							}
						});
					}
					return null;
				}	
			}.execute("");
			}else{
				if (Integer.valueOf(availableFreeTime)+ Integer.valueOf(remainTime)==0  && Double.valueOf(remainMoney)>2){
					ToastUtil.showShort(OrderFormListActivity.this, "主人，套餐已用完将按2元/分钟收取费用，购买套餐更实惠哦。");
				}
				ConnectLogic.openConnect(sceneType, PApplication.application.userBean.langId, "1", OrderFormListActivity.this, getAppApplication(), openIMReceiver, new PopupWindowListener() {
					@Override
					public void successDo() {
						linkingPopwindow();               // 发起链接弹窗
					}
				});
			}

		}else{
			ToastUtil.showShort(OrderFormListActivity.this, "即时译暂只提供英日韩语服务，更多语言敬请期待");
		}
	}
	
	/** 链接界面弹窗 */
	private void linkingPopwindow() {
		// Shows the searching popup with the online count and dims the window through
		// initPopwindow. It starts a 60-second timeout and wires the cancel button; cancel must be
		// assigned before registerFlagIMReceiver, because FlagIMReceiver disables it.
		RelativeLayout lanView = (RelativeLayout) getLayoutInflater().inflate(R.layout.linking_pop, null);
		final TextView lanOnline = (TextView) lanView.findViewById(R.id.lan_onlinecount);
		ProgressBar bar=(ProgressBar) lanView.findViewById(R.id.lan_online_bg);
		lanOnline.setText(Html.fromHtml(String.format(getResources().getString(R.string.inter_count), getAppApplication().onlineCount)));
		TextView interTrans = (TextView) lanView.findViewById(R.id.inter_translate);
		interTrans.setText("正在搜索" + PApplication.application.userBean.langName + "翻译……");
		cancel = (Button) lanView.findViewById(R.id.operate_cancel);
		mPopWindow = initPopwindow(lanView);

		// Clearing the flag before registering lets this new attempt receive acceptance broadcasts
		// again.
		hasCloseConnect=false;        // 新的一次连接，上次的取消不再算
		registerFlagIMReceiver();
		
		
			outtimer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Acts only if the popup is still showing; on timeout it closes the
							// connection with reason "3" and tells the user the interpreters are
							// busy. tobackPop cancels this timer before it replaces mPopWindow.
							if (mPopWindow != null && mPopWindow.isShowing()) {
                                    mPopWindow.dismiss();
						            refreshAlpha();
						            ConnectLogic.closeConnect(OrderFormListActivity.this, getAppApplication(), "3", "", "","","",openIMReceiver, null);
                                    ToastUtil.showShort(OrderFormListActivity.this, "目前译员忙碌，请稍后呼叫");
						if (outtimer != null) {
							outtimer.cancel();
							Log.d(TAG, "60s timer cancel");
						}
								}
							}
					});

				}
			};
			// Runs once, 60 × 1000 ms after the popup appears.
			outtimer.schedule(task, 60 * 1000);
		
		

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					if (outtimer != null) {
						outtimer.cancel();
						Log.d(TAG, "time cancel");
					}
					refreshAlpha();
					// This broadcast reaches FlagIMReceiver, which sets hasCloseConnect so an
					// acceptance arriving later is ignored; closeConnect is then called with
					// reason "1".
					Intent intent=new Intent(BROADCAST_UPDATE_CLOSE_CONNECT_FLAG);
					sendBroadcast(intent);          //发广播修改取消标示位
					
					ConnectLogic.closeConnect(OrderFormListActivity.this, getAppApplication(), "1", "", "", "", "", openIMReceiver, new PopupWindowListener() {
						@Override
						public void successDo() {

						}
					});
				}
			}
		});
		mPopWindow.showAtLocation(drawerRel, Gravity.BOTTOM, 0, 0);

	}

	@SuppressLint("ResourceAsColor")
	private void backPopwindow() {
		// Fills the card from application.interpreter, which openIMReceiver copies from the
		// accepting message. Example: helpCount "12" and fav "98%" read "帮助过12人，好评率 98%".
		RelativeLayout lanView = (RelativeLayout) getLayoutInflater().inflate(R.layout.back_pop, null);
		ImageView interLogo = (ImageView) lanView.findViewById(R.id.inter_logo);
		TextView interName = (TextView) lanView.findViewById(R.id.inter_nickname);
		TextView interFav = (TextView) lanView.findViewById(R.id.inter_count);

		if (!StringUtil.isEmptyWithTrim(getAppApplication().interpreter.photo)) {
			JCall.loadImage(getAppApplication().interpreter.photo, interLogo, R.drawable.inter_logo, R.drawable.inter_logo);
		}
		interName.setText(getAppApplication().interpreter.nickName);
		interFav.setText("帮助过" + getAppApplication().interpreter.helpCount + "人，好评率 " + getAppApplication().interpreter.fav);

		// Replaces the linking popup in mPopWindow and shows the card at the bottom of the drawer.
		mPopWindow = initPopwindow(lanView);
		mPopWindow.showAtLocation(drawerRel, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Stores the new popup in mPopWindow and returns it. It dims the whole window to alpha 0.3 and
	 * the popup content to 0.6, and refreshAlpha restores the window to 1.
	 */
	private PopupWindow initPopwindow(RelativeLayout lanView) {
		mPopWindow = new PopupWindow(lanView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// Not focusable, and outside touches do not dismiss it, so only code or its own buttons
		// close it.
		mPopWindow.setFocusable(false);
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(false);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);

		mPopWindow.getContentView().setAlpha(0.6f);
		mPopWindow.update();

		return mPopWindow;
	}

	/**
	 * 背景灰色消失
	 */
	public void refreshAlpha() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 退出程序 当两次按下退出
	 */
	@Override
	public void onBackPressed() {
		// The first press arms isQuit for 2000 ms, and a second press within that time calls
		// exitApp. The flag is cleared on the timer thread.
		if (!isQuit) {
			isQuit = true;
			ToastUtil.showShort(OrderFormListActivity.this, "再按一次返回键退出程序");
			timer.schedule(new TimerTask() {
				@Override
				public void run() {// 不退出
					isQuit = false;
				}
			}, 2000);// 2秒钟后.
		} else {
			exitApp();
		}
	}
	/**
	 * Handed to ConnectLogic.openConnect and closeConnect. Unless the user has cancelled, it
	 * broadcasts the open flag, which disables cancel. A type "1" command message copies the
	 * session and interpreter fields into the application before tobackPop;
	 * BROADCAST_UPDATE_OPEN_CONNECT goes straight to tobackPop.
	 */
	public BroadcastReceiver openIMReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registering here makes sure the flag broadcast sent below has a receiver, even when
			// linkingPopwindow has not run.
			registerFlagIMReceiver();
			if (!hasCloseConnect) {
				Intent intent2=new Intent(BROADCAST_UPDATE_OPEN_CONNECT_FLAG);
				sendBroadcast(intent2);      //告诉ORDERFROMLISTACTIVITY已经点击了开启连接
				if (intent.getAction().equalsIgnoreCase(EMChatManager.getInstance().getCmdMessageBroadcastAction())) {
					EMMessage message = intent.getParcelableExtra("message");
					try {   
						String type = message.getStringAttribute("type");
						// Every interpreter field read here is shown later by backPopwindow.
						if ("1".equalsIgnoreCase(type)) {                               // JUMP 接单成功成功电话连接-->环信连接type=1
							PApplication application=getAppApplication();
							application.sessionId= message.getStringAttribute("sessionId");
						
							application.interpreter.trId=message.getStringAttribute("trId");
							application.interpreter.nickName=message.getStringAttribute("nickName");
							application.interpreter.photo=message.getStringAttribute("photo");
							application.interpreter.fav=message.getStringAttribute("fav");
							application.interpreter.helpCount=message.getStringAttribute("helpCount");
							application.interpreter.trIMId=message.getStringAttribute("trIMId");
							tobackPop();// 翻译接连接成功弹窗
							
						}
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				} else if (intent.getAction().equalsIgnoreCase(BROADCAST_UPDATE_OPEN_CONNECT)) {
					tobackPop();
				}
			}

		}
	};

	private OnRefreshListener2 onRefreshListener2 = new OnRefreshListener2<View>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
			// Pulling down resets paging so the first page replaces the list.
			mintStart = 0;
			isNoMoreMsg = false;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
			// Pulling up asks for the next page at the current mintStart; after the last page the
			// response only shows the no-more toast.
			loadData();
		}
	};

	/**
	 * Keeps the bottom buttons and the language bar in step with the text. Example: typing the
	 * first character shows send and the default-direction bar; clearing the text brings back
	 * photo and live-translation, and hides the bar.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Runs with the text as it was before the change, so deleting the last character still
			// redraws the bar here before afterTextChanged hides it.
			refreshLanSwitch(false,true);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty text switches to the send button; empty text hides the bar and resets
			// index through refreshLanSwitch.
			if (s.length() != 0) {
				bPic.setVisibility(View.GONE);
				bIm.setVisibility(View.GONE);
				bSend.setVisibility(View.VISIBLE);
				refreshLanSwitch(false,true);
			} else {
				bPic.setVisibility(View.VISIBLE);
				bIm.setVisibility(View.VISIBLE);
				bSend.setVisibility(View.GONE);
				refreshLanSwitch(false,false);
			}

		}
	};

}
