// Stand-in for Tencent MTA analytics: when reports are sent.
package com.tencent.stat;

public enum StatReportStrategy {
	INSTANT, APP_LAUNCH
}
