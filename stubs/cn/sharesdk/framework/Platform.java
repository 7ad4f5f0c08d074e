// Stand-in for ShareSDK: a sign-in platform. showUser answers, on the main thread, with the user that a run or test gave
// through setSignedInUser, or reports a cancel when none was given.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	private static final int ACTION_USER_INFOR = 8;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private String userId, nickname;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The outside party: the user who signs in on this platform next. */
	public void setSignedInUser(String userId, String nickname) {
		this.userId = userId;
		this.nickname = nickname;
	}

	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (userId == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				db.put("userID", userId);
				db.put("nickname", nickname);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", userId);
				res.put("nickname", nickname);
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	public static class ShareParams {
		public void setTitle(String title) {
		}
	}
}
