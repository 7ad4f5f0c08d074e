/*
 * IM login id and password plus remaining balance and free-time figures, all strings.
 */
package com.dorraria.te.http.bean;

public class IMBean {
	public String imId;
	public String imPassword;
	public String remainMoney;
	public String remainTime;
	public String remainCount;
	public String remainMoneyTime;
	public String freeTime;
	public String availableFreeTime;
}
