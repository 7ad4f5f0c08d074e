/*
 * Disconnect reply whose data holds every CloseConnectBean field except sessionId, all as strings.
 */
package com.dorraria.te.http.result;

//断开连接 返回值
public class CloseConnectResult extends BaseResult {

	public ReturnData data;

	public class ReturnData {
		public String imId;
		public String remainMoney;
		public String remainTime;
		public String remainCount;
		public String remainMoneyTime;
		public String freeTime;
		public String availableFreeTime;
		
	}
}
