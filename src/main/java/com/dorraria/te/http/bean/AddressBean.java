/*
 * Holds three address strings: nation, street and lngad_level_1.
 */
package com.dorraria.te.http.bean;

public class AddressBean {

	public String nation;
	public String street;
	public String lngad_level_1;
}
