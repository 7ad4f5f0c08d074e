// Stand-in for the Easemob chat SDK: connection state listener (-1014: the account logged in elsewhere).
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
