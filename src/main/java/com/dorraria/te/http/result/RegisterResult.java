/*
 * Registration reply whose data is a UserBean, like LoginResult.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.UserBean;

public class RegisterResult extends BaseResult {

	public UserBean data;
}
