/*
 * User profile: ids, contact fields, current and last language, a third-party flag kept as a
 * string, and a nested IMBean.
 */
package com.dorraria.te.http.bean;

public class UserBean {

	public String userId;
	public String version;
	public String userName;
	public String phone;
	public String photo;
	public String langId;
	public String langName;
	public String nickName;
	public String isRegisterByThird;
	public String email;
	public String lastLangId;
	public String lastLangName;
	
	public IMBean IM;

}
