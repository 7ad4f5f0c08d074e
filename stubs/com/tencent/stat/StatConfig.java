// Stand-in for Tencent MTA analytics: settings, which do nothing.
package com.tencent.stat;

public class StatConfig {
	public static void setAppKey(String appKey) {
	}

	public static void setDebugEnable(boolean enable) {
	}

	public static void setAutoExceptionCaught(boolean caught) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}
}
