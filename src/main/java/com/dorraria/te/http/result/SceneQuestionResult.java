/*
 * Response whose data holds the scene issue list of SceneQuestionBean id and name pairs.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.SceneQuestionBean;

import java.util.ArrayList;

/**
 * 领域问题列表
 * 
 */
public class SceneQuestionResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {

		public ArrayList<SceneQuestionBean> sceneIssueList;
	}
}
