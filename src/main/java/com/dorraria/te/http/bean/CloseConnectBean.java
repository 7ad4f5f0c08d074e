/*
 * Holds IM and session ids plus remaining balance and free-time figures, all strings.
 */
package com.dorraria.te.http.bean;

public class CloseConnectBean {
	public String imId;
	public String remainMoney;
	public String remainTime;
	public String remainCount;
	public String remainMoneyTime;
	public String sessionId;
	public String freeTime;
	public String availableFreeTime;
}
