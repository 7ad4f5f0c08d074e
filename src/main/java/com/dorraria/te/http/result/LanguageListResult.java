/*
 * Response whose data wraps a list of LanguageBean entries, each holding an id and a name.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.LanguageBean;

import java.util.ArrayList;

/**
 * 语种列表
 * 
 */
public class LanguageListResult extends BaseResult {

	public ReturnData data;

	public class ReturnData {
		public ArrayList<LanguageBean> list;

	}
}
