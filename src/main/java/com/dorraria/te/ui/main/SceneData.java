/*
 * Maps scene ids 1 to 9 to Chinese labels, in a horizontal form and a form with one character per
 * line; each call rebuilds its map, and an unknown id yields null.
 */
package com.dorraria.te.ui.main;

import java.util.HashMap;
import java.util.Map;

public class SceneData {

	public String getSceneName(String id){
		Map<String, String> data = new HashMap<String, String>();
		data.put("1", "旅行真人译");
		data.put("2", "购物");
		data.put("3", "景点");
		data.put("4", "美食");
		data.put("5", "问路");
		data.put("6", "酒店");
		data.put("7", "租车");
		data.put("8", "紧急");
		data.put("9", "其他");
		return data.get(id);
	}

	/**
	 * Only id 1 reads differently between this form and getSceneName.
	 */
	public String getSceneVerticalName(String id){
		Map<String, String> data = new HashMap<String, String>();
		data.put("1", "全\n部");
		data.put("2", "购\n物");
		data.put("3", "景\n点");
		data.put("4", "美\n食");
		data.put("5", "问\n路");
		data.put("6", "酒\n店");
		data.put("7", "租\n车");
		data.put("8", "紧\n急");
		data.put("9", "其\n他");
		return data.get(id);
	}

}
