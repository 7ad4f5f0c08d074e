/*
 * Recharge options reply: data holds a tip string, ChargeBean prices, and text and voice package
 * lists that both use PackageBean.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.ChargeBean;
import com.dorraria.te.http.bean.PackageBean;

import java.util.ArrayList;

public class RechargeResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {

		public String tip;
		// 价格
		public ArrayList<ChargeBean> recharge;
		// 包月套餐
		public ArrayList<PackageBean> txtPackage;
		// 语音套餐
		public ArrayList<PackageBean> voicePackage;
	}
}
