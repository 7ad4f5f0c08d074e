/*
 * Account reply that carries a full UserBean as data.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.UserBean;

/**
 * 我的账户
 */
public class MyAccountResult extends BaseResult {
	public UserBean data;
}
