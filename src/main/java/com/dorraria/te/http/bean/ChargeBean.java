/*
 * One recharge price option with its id and money, both as strings.
 */
package com.dorraria.te.http.bean;

public class ChargeBean {
public String id;
public String money;

}
