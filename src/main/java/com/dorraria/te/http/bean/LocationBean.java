/*
 * Longitude and latitude as boxed Double, so either stays null when not set.
 */
package com.dorraria.te.http.bean;

public class LocationBean {
	public Double lng;
	public Double lat;
}
