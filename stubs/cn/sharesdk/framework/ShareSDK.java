// Stand-in for ShareSDK: the sign-in and sharing platforms, one object per name, kept for the life of the application.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	private static Context app;

	/** A new application (process) starts with platforms nobody has signed in on. */
	public static synchronized void initSDK(Context context) {
		if (context.getApplicationContext() == app)
			return;
		app = context.getApplicationContext();
		platforms.clear();
		for (Platform p : new Platform[] { new QQ(), new SinaWeibo(), new WechatMoments() })
			platforms.put(p.getName(), p);
	}

	public static synchronized Platform getPlatform(String name) {
		return platforms.get(name);
	}
}
