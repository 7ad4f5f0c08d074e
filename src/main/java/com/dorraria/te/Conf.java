/*
 * Holds the app's environment switch and its server paths. init reads ConfEnvType and sets the
 * stat SDK app key, the log level and the base address Url.PARENT_URL. In every case but Product
 * it also shows a toast naming the environment. Request code builds full addresses with
 * Url.GetUrLPath, so init must run before any request, because PARENT_URL is empty until then.
 */
package com.dorraria.te;

import android.content.Context;

import com.lorletec.jfk.util.LogUtil;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.tencent.stat.StatConfig;
import com.dorraria.te.sharedpreferences.SPManage;

public class Conf {
	/**
	 * Changing this one value switches the key, log level and server for the whole app. JPushConf
	 * also reads it to choose push tags.
	 */
	public static EnvType	ConfEnvType	= EnvType.Product;//选择哪种环境
	public static class Constant{
		public static String INTENT_SHOWIM = "showIm";
	}
	/**
	 * Call once at startup with a context that can show toasts; PApplication.onCreate does this
	 * before starting the other SDKs.
	 */
	public static void init(Context context){
		switch (ConfEnvType) {
		case Debug:
			StatConfig.setAppKey("YOUR_STAT_DEBUG_APP_KEY");
			LogUtil.setLogLevel(LogUtil.Modes.DEBUG);
			Url.PARENT_URL  = "http://10.0.118.134/IOL_TE/";
			//配置修改
			String rootUrl = SPManage.getRootUrl(context);
			if(!StringUtil.isEmptyWithTrim(rootUrl)){
				Url.PARENT_URL = rootUrl;
			}
			ToastUtil.showLong(context, "调试环境-Debug->"+Conf.Url.PARENT_URL);
			break;
		case Test:
			StatConfig.setAppKey("YOUR_STAT_DEBUG_APP_KEY");
			LogUtil.setLogLevel(LogUtil.Modes.DEBUG);
			Url.PARENT_URL  = "http://203.0.113.10:8888/IOL_TE/";
			
			ToastUtil.showLong(context, "测试环境-Test->"+Conf.Url.PARENT_URL);
			break;
		case Pre_Product:
			
			StatConfig.setAppKey("YOUR_STAT_DEBUG_APP_KEY");
			LogUtil.setLogLevel(LogUtil.Modes.RELEASE);
			Url.PARENT_URL  = "http://203.0.113.11:7070/IOL_TE/";
			ToastUtil.showLong(context, "测试环境-Pre_Product->"+Conf.Url.PARENT_URL);
			break;
		// Product is the only case with no toast. It runs at RELEASE log level, as Pre_Product
		// does.
		case Product:
			StatConfig.setAppKey("YOUR_STAT_RELEASE_APP_KEY");
			LogUtil.setLogLevel(LogUtil.Modes.RELEASE);
			Url.PARENT_URL = "http://www.service.example/";
			break;

		default:
			break;
		}
		
		// These lines print to standard output whatever log level was chosen.
		System.out.println("init conf Env");
		System.out.println("ConfEnvType->"+ConfEnvType);
		System.out.println("logEnbale->"+LogUtil.modes);
		System.out.println("partneturl->"+Url.PARENT_URL);
	}
	public static class Url {
		/**
		 * Static and mutable, so every caller sees the value set by the last init.
		 */
		public static String PARENT_URL = "";
		
		/**
		 * Joins by plain concatenation. The paths below have no leading slash, so PARENT_URL must
		 * end with one. While PARENT_URL is still empty, the result is just the relative path,
		 * e.g. mobileT3/login.
		 */
		public static String GetUrLPath(String uri) {
			return PARENT_URL + uri;
		}

		/** 注册 */
		public static String HTTPURL_REGISTER 		= "mobileT3/register";
		/** 快速注册 */
		public static String HTTPURL_PHONE_REGISTE 	= "mobileT3/phoneRegister";
		/** 获取账户余额 */
		public static String HTTPURL_USER_BALANCE_INFO 	= "mobileT3/getUserBalanceInfo";
		/** 获取手机验证码*/
		public static String HTTPURL_GET_PHONE_VERIFYCODE = "mobileT3/getPhoneVerifyCode";
		/** 登陆*/
		public static String HTTPURL_LOGIN 			= "mobileT3/login";
		/**消息评价**/
		public static String HTTPURL_SUBMITEVALUTE 	= "mobile/submitEvaluation";
		/** 提交问题上传图片 */
		public static String HTTPURL_SUBMITQUESTION 	= "mobileT3/submitQuestion";
		/** 问题详情 */
		public static String HTTPURL_QUESTION 		= "mobile/questionDetail";
		/** 保存个人信息 */
		public static String HTTPURL_SAVE_MYACCOUNT 		= "mobileT3/submitMyInfo";
		/** 新闻资讯 */
		public static String HTTPURL_NEWSLIST 		= "mobile/newsList";
		/** 版本检查 */
		public static String HTTPURL_CHECKVERSION 	= "mobile/checkVersion";
		/** 用户行为统计 */
		public static String HTTPURL_USERSTAT_URL 	= "mobile/recordUserBehavior";
		/** 服务条款 */
		public static String HTTPURL_TERM 			= "mobile/serviceTerms";
		/** 提交反馈 */
		public static String HTTPURL_FEEDBACK 		= "mobile/feedback";
		/** 联系我们 */
		public static String HTTPURL_CONTACT 			= "mobile/contact";
		/** 关于我们 */
		public static String HTTPURL_ABOUT 			= "mobile/about";
		/** 编辑密码 */
		public static String HTTPURL_EDITPWD 			= "mobile/editPassword";
		/** 账单列表 */
		public static String HTTPURL_BILL 			= "mobileT3/billList";
		/** 充值策略 */
		public static String HTTPURL_RECHARGE_STRATEGY= "mobileT3/rechargeList";
		/** 建立连接 */
		public static String HTTPURL_OPENCONNECTION 	= "mobileT3/openConnection";
		/** 关闭连接 */
		public static String HTTPURL_CLOSECONNECTION  = "mobileT3/disconnect";
		/**充值**/
		public static String HTTPURL_RECHARGE = "mobileT3/recharge";
		/**场景列表***/
		public static String HTTPURL_SCENELIST = "mobileT3/sceneList";
		/**问题列表**/
		public static String HTTPURL_QUESTIONLIST = "mobileT3/questionList";
		/**评价**/
		public static String HTTPURL_SUBMITEVALUATION = "mobileT3/submitEvaluation";
		/**查询实时金额***/
		public static String HTTPURL_REALTIMEDEDUCT = "mobileT3/realTimeDeduct";
		/**聊天记录***/
		public static String HTTPURL_CHATHISTORYLIST = "mobileT3/getChatHistory";
		/***忘记密码****/
		public static String HTTPURL_FORGOTPWD = "mobileT3/forgotPassword";
		/**获取短信验证码接口***/
		public static String HTTPURL_GETVERIFYCODE = "mobileT3/getVerifyCode";
		/**根据经纬度返回语言**/
		public static String HTTPURL_LANGUAGE = "mobileT3/language";
		/**语言列表**/
		public static String HTTPURL_LANGUAGE_LIST = "mobileT3/languageList";
		/**提交语言**/
		public static String HTTPURL_SUBMIT_LANGUAGE = "mobileT3/submitLanguage";
	}

	// 配置环境枚举
	public static enum EnvType {
		Debug, 		//公司调试环境
		Test, 		//外网测试环境
		Pre_Product,//预发布环境
		Product;	//线上环境
	}
}
