/*
 * Response whose data holds only a verifyCode string.
 */
package com.dorraria.te.http.result;

//获取验证码
public class VerifyCodeResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {
		public String verifyCode;
	}
}
