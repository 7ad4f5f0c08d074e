/*
 * One bill entry with title, money and creation time, all kept as strings.
 */
package com.dorraria.te.http.bean;

public class BillBean {
	 
    public String title;
    public String money;
    public String createdTime;
}
