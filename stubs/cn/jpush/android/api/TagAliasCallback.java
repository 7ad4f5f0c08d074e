// Stand-in for the JPush SDK: answer of setAliasAndTags (0 = done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int errorCode, String alias, Set<String> tags);
}
