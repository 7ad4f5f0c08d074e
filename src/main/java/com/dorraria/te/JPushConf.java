/*
 * Registers this device with JPush, using the user id as alias plus one tag for the environment.
 * initAliasAndTags resumes and initialises push, picks the tag from Conf.ConfEnvType, stores
 * context, id and tags in fields and posts message 1001. The handler then calls setAliasAndTags,
 * and the callback reposts 1001 a minute later when the result is 6002.
 */
package com.dorraria.te;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.Set;

public class JPushConf {
	private Context context; // 用于获取context 进行设置别名
	private String userId;   // 用于获取用户id号码，作为别名
	private Set<String>	sets;  // 用于设置标签，区分测试环境和正式环境
	/**
	 * 设置极光别名，以及标签
	 * @param context   
	 * @param userId
	 */
	public void initAliasAndTags(Context context,String userId){
		JPushInterface.resumePush(context);
		JPushInterface.init(context); // 初始化JPush
		// setAlias 设置别名
		
		Set<String> sets = new HashSet<String>();
		
		switch (Conf.ConfEnvType) {
		case Debug:
			sets.add("TestAndroid");
			break;
		case Test:
			sets.add("TestAndroid");
			break;
		// Pre_Product has no break and falls into Product, but the set still holds a single
		// Android tag.
		case Pre_Product:
			sets.add("Android");
		case Product:
			sets.add("Android");
			break;

		default:
			break;
		}
		
		// The fields are set before posting because the handler and any later retry read them, not
		// the locals.
		this.context = context; this.userId = userId;this.sets = sets;
		mHandler.sendMessage(mHandler.obtainMessage(1001));
	}
	// 极光JPush
	// 设置标签，别名
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				System.out.println("JPush : Set tags alias in handler");
				JPushInterface.setAliasAndTags(context, userId, sets,
						tagAliasCallback);
				break;
			}
		}
	};

	private TagAliasCallback tagAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int errorCode, String alias, Set<String> tags) {
			switch (errorCode) {
			case 6002:
				System.out
						.println("Failed to set alias and tags due to timeout. Try again after 60s.");
				// The log message names 6002 as a timeout. The retry reuses the stored fields, so
				// a later initAliasAndTags call changes what a pending retry sends.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1001), 60 * 1000);
				break;
			case 0:
				System.out.println("JPush: Set tag and alias success. alias->"
						+ alias + "   tags->" + JSON.toJSONString(tags));
				break;
			default:
				System.out.println("JPush Failed with errorCode = " + errorCode);
			}
		}
	};
}
