/*
 * Response whose data is a single NotificationBean with interpreter and session fields.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.NotificationBean;

//推送翻译
public class NotificationResult extends BaseResult {
	public NotificationBean data;
}
