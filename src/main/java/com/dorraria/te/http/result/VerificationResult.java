/*
 * Response whose data holds a verifyCode and an image, both strings.
 */
package com.dorraria.te.http.result;

//获取图片验证码
public class VerificationResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {
		public String verifyCode;
		public String image;
	}
}
