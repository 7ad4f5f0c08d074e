/*
 * Response whose data is one Question rather than a list.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.Question;

/**
 * IM问答返回值
 * 
 */
public class QuestionItemResult extends BaseResult {
	public Question data;
}
