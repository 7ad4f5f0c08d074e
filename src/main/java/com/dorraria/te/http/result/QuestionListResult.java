/*
 * Response whose data pairs a totalQuestion count, kept as a string, with a list of
 * QuestionItemBean.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.QuestionItemBean;

import java.util.ArrayList;

/**
 * PC问答列表返回值
 * 
 */
public class QuestionListResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {
		public String totalQuestion;
		public ArrayList<QuestionItemBean> questionList;
	}
}
