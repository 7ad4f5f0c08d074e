/*
 * Connect reply whose data holds an id, onlineCount and the remaining balance and free-time
 * figures, all strings.
 */
package com.dorraria.te.http.result;

public class ConnectResult extends BaseResult {

	public ReturnData data;

	public class ReturnData {
		public String id;
		public String onlineCount;
		public String remainMoney;
		public String remainTime;
		public String remainCount;
		public String remainMoneyTime;
		public String freeTime;
		public String availableFreeTime;
		
	}
}
