/*
 * Response whose data gives an action and the remaining money, time and count figures.
 */
package com.dorraria.te.http.result;

public class ChargeResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {

		public String remainMoney;
		public String action;
		public String remainTime;
		public String remainMoneyTime;
		public String remainNum;
		
	}
}
