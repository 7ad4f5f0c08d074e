/*
 * Update check reply; curVer and adapterVer are floats and the rest are strings.
 */
package com.dorraria.te.http.result;

public class CheckApkResult extends BaseResult {
	public UpdateApkBean data;

	public class UpdateApkBean {
		public float curVer;
		public String url;
		public String fileName;
		public String updateStr;
		public float adapterVer;
	}

}
