/*
 * Wraps one LocationBean, whose longitude and latitude are Double fields.
 */
package com.dorraria.te.http.bean;

public class AdInfoBean {

	public LocationBean location;
}
