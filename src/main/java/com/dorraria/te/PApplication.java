/*
 * Application entry point that sets up global state and third-party SDKs, and holds session data
 * shared across screens through the static application field. onCreate publishes itself, applies
 * the environment through Conf.init, starts ShareSDK and creates image and file cache folders on
 * mounted external storage. It then starts the Easemob chat SDK. When the current process name is
 * found, it also sets notification options and a connection listener. That listener logs the user
 * out and opens a notice screen on error -1014.
 */
package com.dorraria.te;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.util.NetUtils;
import com.lorletec.jfk.JApplication;
import com.lorletec.jfk.util.StringUtil;
import com.dorraria.im.ChatActivity;
import com.dorraria.te.http.bean.Interpreter;
import com.dorraria.te.http.bean.LanguageBean;
import com.dorraria.te.http.bean.UserBean;
import com.dorraria.te.http.result.CheckApkResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.NotifyLogoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PApplication extends JApplication {
	/**
	 * Set at the start of onCreate. Other classes, such as LocationLogic, read and write session
	 * fields through it.
	 */
	public static PApplication application;
	public UserBean userBean; 		// 用户bean
	public Interpreter interpreter = new Interpreter(); // 口译员bean
	public ArrayList<LanguageBean> languageList; 	// 语言bean 数组
	public CheckApkResult checkApkResult; 			// 版本更新实体类
	public String sdCardImageCachePath;							// 图片缓存路径
	public String sdCardFileCachePath;								// 文件路径
	public String id;  			// 激活信息
	public String sessionId;    // 用于极光推送
	public String imId;		    // 环信ID
	public String imPassword;	// 环信密码，登录时服务器下发
	/**
	 * Starts as 0. LocationLogic sets it to 1 for China, or when the server's language reply has
	 * status 1.
	 */
	public String status = "0"; // 0 还是 1 中文 还是地图系统语言  判断是否为第一次登录翻译 1 是，0 否, 有可能是0是为登录维护 默认他是1(中文环境)
	/** 保存目标语言 */
	public String tarLangId = "1";
	/** 保存目标语言 */
	public String tarLangName = "中文";
	/**首次充值账户信息**/
	public String availableFreeTime,
				  freeTime,
				  remainCount,
				  remainMoney,
				  remainMoneyTime,
				  remainTime,
				  onlineCount;

	public String address = ""; //经纬度转换地址
	/**
	 * 首页更新弹框,每次生命周期
	 */
	public boolean showUpdateDialogAgain = true;
	
    public void onCreate() {
    	super.onCreate();
		// Assigned before any other setup, so code that runs after this point sees a non-null
		// instance.
		application = this;
		
		Conf.init(this);
		
		ShareSDK.initSDK(this);
 		
 		// Without mounted storage, both cache paths stay null.
 		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/TE/";
			sdCardImageCachePath = sdCardDir+"image/";
			sdCardFileCachePath = sdCardDir+"file/";
			File imageDir = new File(sdCardImageCachePath);
			File fileDir = new File(sdCardFileCachePath);
			
			if(!imageDir.exists()){
				imageDir.mkdirs();
			}
			
			if(!fileDir.exists()){
				fileDir.mkdirs();
			}
 		}
 		
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		
		Log.d("DemoApplication", "Initialize EMChat SDK");

		// The chat SDK is started before the process check, so this runs in every process. Only
		// the options below are skipped when no name is found.
		EMChat.getInstance().init(this);

		if (processAppName == null || processAppName.equals("")) {
			// 找不到当前pid对应的进程名时，不再配置环信选项
			return;
		}

		EMChatOptions options = EMChatManager.getInstance().getChatOptions();

		// 默认添加好友时，是不需要验证的，改成需要验证
		options.setAcceptInvitationAlways(false);

		// 设置收到消息是否有通知
		options.setNotificationEnable(true);
		// 设置收到消息是否有声音提示
		options.setNoticeBySound(true);
		// 设置收到消息是否震动
		options.setNoticedByVibrate(true);
		// 设置语音消息播放是否设置为听筒模式
		options.setUseSpeaker(true);
		// 设置notification点击listener
		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				// Single chats carry the sender as the userId extra; other chat types open
				// ChatActivity with no extra.
				Intent intent = new Intent(PApplication.this.getApplicationContext(), ChatActivity.class);
				EMMessage.ChatType chatType = message.getChatType();
				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
					intent.putExtra("userId", message.getFrom());
				} 
				return intent;
			}
		});
		
		// 推送消息展示的
		options.setNotifyText(new OnMessageNotifyListener() {
			
			@Override
			public String onNewMessageNotify(EMMessage arg0) {
				return "您有一条消息哦";
			}
			@Override
			public String onLatestMessageNotify(EMMessage arg0, int arg1, int arg2) {
				return null;
			}
			@Override
			public String onSetNotificationTitle(EMMessage arg0) {
				return null;
			}
		});
       
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}
    
    public MyConnectionListener connectionListener;
    
	public class MyConnectionListener implements EMConnectionListener {
		private MyConnectionListener() {
		}

		@Override
		public void onConnected() {
			Log.d("PApplication", "已连接服务");
		}

		@Override
		public void onDisconnected(int error) {
			if (error == -1014) {
				logout();
				//跳转至下线提示界面
				Intent toDialog = new Intent(application, NotifyLogoutActivity.class);
				// NEW_TASK is needed because the activity is started from the Application context,
				// not from an activity.
				toDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(toDialog);
				
			} else if (NetUtils.hasNetwork(application)) {
				Log.d("PApplication","连接不到聊天服务器");
			} else {
				Log.d("PApplication", "当前网络不可用，请检查网络设置");
			}
		}
	}
	/**
	 * 根据进程id获取进程名
	 * @param pID
	 * @return
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Scans the running processes for the given pid and returns null when none match.
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					// Looks up the label only as a check. If it throws, the catch swallows the
					// failure and the loop moves on to the next entry.
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName,	PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
	private void logout(){
		String userId3th = SPManage.getUserId3th(this);
		String username = SPManage.getUserName(this);
		String userpass = SPManage.getUserPass(this);
		
		EMChatManager.getInstance().logout();
		// Only one credential is cleared: the password when a name and password are both saved,
		// otherwise the third-party id.
		if((!StringUtil.isEmptyWithTrim(username))&&(!StringUtil.isEmptyWithTrim(userpass))){
			SPManage.setUserPass(application, "");
		}else if(!StringUtil.isEmptyWithTrim(userId3th)){
			SPManage.setUserId3th(application, "");
		}
		//标记第一次登陆为false
		SPManage.setFirstIM(application, false);
		//翻译状态设置为1
		SPManage.setSceneType(application, "1");
		//全局变量置空
		this.userBean = null;
	}
}
