/*
 * One package offer with id, name, description, price and discount as strings.
 */
package com.dorraria.te.http.bean;

public class PackageBean {
	 
    public String desc;
    public String id;
    public String name;
    public String price;
    public String discount;

}
