/*
 * Holds remaining count, money and time for an account, all as strings.
 */
package com.dorraria.te.http.bean;

public class AccountBean {
	public String remainNum;
	public String remainMoney;
	public String remainTime;
}
