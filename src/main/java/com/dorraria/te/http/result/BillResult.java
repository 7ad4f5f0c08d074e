/*
 * Response whose data holds the bill list as BillBean entries.
 */
package com.dorraria.te.http.result;

import com.dorraria.te.http.bean.BillBean;

import java.util.ArrayList;

public class BillResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {

		public ArrayList<BillBean> bills;
	}
}
