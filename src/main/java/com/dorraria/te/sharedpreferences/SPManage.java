/*
 * Static accessors over the app's default SharedPreferences, each using a key constant declared
 * here. Every setter writes synchronously with commit() and ignores its boolean result. Every
 * getter falls back to a fixed default when the key is absent: null for the strings, true for the
 * picture tip and the location check, and false for the other flags. getSceneType does not read
 * storage at all.
 */
package com.dorraria.te.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.lorletec.jfk.util.AppManagerUtil;

public class SPManage {
	/**
	 * These strings are the keys actually saved on the device, so changing any value makes
	 * previously stored data unreachable under the new key.
	 */
	private static final String KEY_ROOT_URL = "rootUrl";

	private static final String KEY_USERNAME = "userName";
	private static final String KEY_USERPASS = "userPass";
	private static final String KEY_3TH_USERID = "userId3th";
	
	private static final String IS_FIRST_IM = "firstIM"; 
	
	/**
	 * 是否开启定位检查功能
	 * */
	private static final String OPEN_GPS_CHECK = "openGPSCheck ";
	
	/**
	 * 是否已完成翻译功能导航
	 */
	private static final String GUIDE_IS_FINISH = "guideFinish";
	
	/**
	 * 是否引导显示过场景说明
	 */
	private static final String SCENE_IS_FINISH = "sceneFinish";
	
	/**
	 * 场景类型
	 */
	private static final String SCENE_TYPE = "sceneType";
	
	/**
	 * 是否显示图片提示信息
	 */
	private static final String PIC_TIP = "isPicTipshow ";
	
	/**
	 * 是否已领取过
	 */
	private static final String GET_TEXT_CHARGED = "getTextCharged";
	
	/**
	 * 是否已开始过文字翻译
	 */
	private static final String IS_FIRST_TEXT = "firstText";
	
	
	private static final String SET_LANGEAGE_ID = "setLangeageId";
	private static final String SET_LANGEAGE_NAME = "setLangeageName";
	
	/**
	 * The private constructor keeps the class from being instantiated, since all access is through
	 * static methods.
	 */
	private SPManage() {
		super();
	}

	/**
	 * 设置是否显示图片提示信息
	 * @param context
	 * @param IS_SHOW
	 */
	public static void setPicTipShow(Context context,boolean IS_SHOW){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(PIC_TIP, IS_SHOW);
		editor.commit();
	}
	
	/**
	 * 获取是否显示图片提示信息
	 * 默认true
	 * @param context
	 * @return
	 */
	public static Boolean getPicTipShow(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The default of true means the picture tip shows until setPicTipShow(context, false) has
		// been stored.
		return sp.getBoolean(PIC_TIP, true);
	}
	
	
	/**
	 * 设置场景已完成翻译过
	 * 
	 * @param context 上下文对象
	 */
	public static void setSceneIsFinish(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();		
		// Only true is ever written here, and no method in this class writes false, so once set
		// the flag stays on.
		editor.putBoolean(SCENE_IS_FINISH, true);
		editor.commit();
	}
	
	/**
	 * 获取是否引导显示过场景说明
	 * 默认false
	 * @param context
	 * @return
	 */
	public static Boolean getSceneIsFinish(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(SCENE_IS_FINISH, false);
	}
	
	/**
	 * 设置场景类型
	 * @param context
	 * @param type  0 旅游
	 * 			  1 专业 
	 * 			  2 商务
	 */
	public static void setSceneType(Context context,String type){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();		
		editor.putString(SCENE_TYPE, type);
		editor.commit();
	}
	
	/**
	 * 获取当前场景类型，固定返回 1
	 * @param context
	 * @return
	 */
	public static String getSceneType(Context context){
		// The result is always "1", whatever setSceneType stored, including the "1" written by
		// NotificationReceiver.
		return "1";
	}
	
	/**
	 * 设置域名
	 * 
	 * @param context
	 * @param rootURL
	 */
	public static void setRootUrl(Context context, String rootURL) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString(KEY_ROOT_URL, rootURL);
		editor.commit();
	}

	public static String getRootUrl(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns null until setRootUrl has been called at least once.
		return sp.getString(KEY_ROOT_URL, null);
	}
	
	public static void setUserId3th(Context context,String userId){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString(KEY_3TH_USERID, userId);
		editor.commit();
	}
	
	public static String getUserId3th(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(KEY_3TH_USERID, null);
	}
	
	
	/**
	 * 设置已完成翻译功能导航
	 * @param context
	 */
	public static void setGuideIsFinish(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();		
		// The key is suffixed with the app's version code, for example "guideFinish" plus 12 gives
		// "guideFinish12". After the version code changes, getGuideIsFinish reads a fresh key and
		// returns false again until this is called.
		editor.putBoolean(GUIDE_IS_FINISH + AppManagerUtil.getVersionCode(context), true);
		editor.commit();
	}
	
	/**
	 * 获取是否已完成翻译功能导航
	 * 默认false
	 * @param context
	 * @return
	 */
	public static Boolean getGuideIsFinish(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The key must be built exactly as in setGuideIsFinish, base name plus current version
		// code, or the stored flag is never found.
		return sp.getBoolean(GUIDE_IS_FINISH + AppManagerUtil.getVersionCode(context), false);
	}
	
	public static void setUserName(Context context, String userName) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString(KEY_USERNAME, userName);
		editor.commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(KEY_USERNAME, null);
	}

	public static void setUserPass(Context context, String userPass) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString(KEY_USERPASS, userPass);
		editor.commit();
	}

	public static String getUserPass(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(KEY_USERPASS, null);
	}
	
	public static void setFirstIM(Context context, Boolean isFirst){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(IS_FIRST_IM, isFirst);
		editor.commit();
	}
	
	public static Boolean getFirstIM(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false when setFirstIM has never been called.
		return sp.getBoolean(IS_FIRST_IM, false);
	}
	
	/**
	 * 设置是否开启定位检查功能
	 * */
	public static void setOpenGPSCheck(Context context, boolean ischeck){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(OPEN_GPS_CHECK, ischeck);
		editor.commit();
	}
	
	/**
	 * 是否开启定位检查功能
	 * */
	public static Boolean isOpenGPSCheck(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so the location check is treated as on until it is explicitly stored
		// as false.
		return sp.getBoolean(OPEN_GPS_CHECK, true);
	}
	
	/**
	 * 是否已领取过
	 * @param context
	 * @return
	 */
	public static Boolean getTextCharged(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(GET_TEXT_CHARGED, false);
	}
	
	/**
	 * 设置是否显示过文字翻译一次
	 * @param context
	 * @param isFirst
	 */
	public static void setFirstText(Context context, Boolean isFirst){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(IS_FIRST_TEXT, isFirst);
		editor.commit();
	}
	
	/**
	 * 获取是否显示过文字翻译一次
	 * @param context
	 * @return
	 */
	public static Boolean getFirstText(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(IS_FIRST_TEXT, false);
	}
	
}
