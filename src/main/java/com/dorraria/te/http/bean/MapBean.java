/*
 * Holds status, message and a nested Result with address parts, location and ad_info.
 */
package com.dorraria.te.http.bean;

// 定义我的地址格式
public class MapBean{
	public String status;
	public String message;
	public Result result;

	public class Result {
		public AddressBean address_component;
		public String address;
		public LocationBean location;
		public AdInfoBean ad_info;
	}
	
}
