/*
 * Balance reply: remaining count, money, time, money-time and available free time, all as strings.
 */
package com.dorraria.te.http.result;

//查询账户余额
public class UserBalancerResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {
		public String remainCount;
		public String remainMoney;
		public String remainTime;
		public String remainMoneyTime;
		public String availableFreeTime;
	}
}
