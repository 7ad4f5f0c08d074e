/*
 * data has its own msg, separate from the msg on BaseResult, plus loginName.
 */
package com.dorraria.te.http.result;

public class PwdResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {
		public String msg;
		public String loginName;
	}
}
