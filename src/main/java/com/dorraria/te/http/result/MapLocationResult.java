/*
 * Response whose data holds a status plus the current and last language ids and names.
 */
package com.dorraria.te.http.result;

//位置上一次使用的答编号
public class MapLocationResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {
		public String status;
		public String langId;
		public String lastLangId;
		public String lastLangName;
		public String langName;
	}
}
