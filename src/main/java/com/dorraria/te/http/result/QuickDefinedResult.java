/*
 * Response whose data wraps a single IMBean under the name IM.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.IMBean;

//快速确认
public class QuickDefinedResult extends BaseResult {

	public ReturnData data;

	public class ReturnData {
		public IMBean IM;
		
	}
}
