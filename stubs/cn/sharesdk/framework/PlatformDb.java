// Stand-in for ShareSDK: what a platform keeps about its signed-in user.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public String getUserId() {
		return values.get("userID");
	}

	public String get(String key) {
		return values.get(key);
	}

	void put(String key, String value) {
		values.put(key, value);
	}
}
