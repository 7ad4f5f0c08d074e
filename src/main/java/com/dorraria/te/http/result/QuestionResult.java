/*
 * Response whose data holds a list of Question records named questionList.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.Question;

import java.util.ArrayList;

/**
 * IM问答返回值
 * 
 */
public class QuestionResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {

		public ArrayList<Question> questionList;
	}
}
