/*
 * Shows the logged-in user's bills in a pull-to-refresh list, ten at a time, filtered by the
 * category picked in the radio group. Opening the screen, changing the category and pulling down
 * each reset the paging state before calling loadBill. Pulling up calls loadBill without a reset,
 * so the next page is fetched. loadBill posts userId, start, pageSize and type. Its callback then
 * replaces or extends the shared billsList, and the adapter reads that same list. The offset moves
 * forward by 10 only after a full page; a shorter page marks the data as used up.
 */
package com.dorraria.te.ui.bill;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.ViewHolder;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.bean.BillBean;
import com.dorraria.te.http.result.BillResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 账单类
 * 
 */
public class BillActivity extends BaseActivity {

	
	
	//titleBar菜单按钮
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button titleBarMenu;
	
	//titleBar标题栏
	@JUIView(id = R.id.titlebar_title_tv)
	private TextView titleBarTitle;
	
	//账单选中类型(今日、本月、本月以外)
	@JUIView(id = R.id.bill_type)
	private RadioGroup billTypeRG;

	//账单列表
	@JUIView(id = R.id.bill_listview)
	private PullToRefreshListView billsListView = null;

	/**
	 * Sent as the "start" parameter and reset to 0 whenever a category or refresh begins from the
	 * first page.
	 */
	private int mintStart = 0;//开始加载位置
	/**
	 * Once true, later responses show a "no more" toast instead of adding rows, until a reset sets
	 * it back to false.
	 */
	private boolean isNoMoreMsg = false;//是否已无更多信息
	private String type = "0";//0：今日账单  1：本月账单 2：本月以外
	private ArrayList<BillBean> billsList = new ArrayList<BillBean>();//账单信息
	/**
	 * Created on the first successful response and reused after that, so later pages only notify
	 * it.
	 */
	private BillAdapter billAdapter = null;//账单适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill);
		titleBarTitle.setText("账单");
		billsListView.setOnRefreshListener(onRefreshListener2);//刷新监听
		/**
		 * 处理账单分类信息
		 */
		billTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case resets paging so the new category starts from its first page. For
				// example, after 20 bills of today are loaded, choosing the month option sends
				// start 0 with type "1".
				switch (checkedId) {
				case R.id.bill_today:
					type = "0";//今日账单
					mintStart = 0;
					isNoMoreMsg = false;
					loadBill();
					break;
				case R.id.bill_month:
					type = "1";//本月账单
					mintStart = 0;
					isNoMoreMsg = false;
					loadBill();
					break;
				case R.id.bill_more:
					type = "2";//本月以外账单
					mintStart = 0;
					isNoMoreMsg = false;
					loadBill();
					break;
				}
			}
		});
		
		//默认加载今日账单
		type = "0";
		mintStart = 0;
		isNoMoreMsg = false;
		loadBill();
	 
	}

	/**
	 * 加载账单
	 */
	public void loadBill() {
		// The progress dialog opened here is dismissed in both the success and error callbacks.
		DialogUtils.create(this);
		Map<String, Object> param = HttpCore.getDefaultParam(this);
		param.put("userId", getAppApplication().userBean.userId);
		param.put("start", mintStart + "");
		// The page size of 10 must match the 10 used below to advance the offset and detect the
		// last page.
		param.put("pageSize", "10");
		param.put("type", type);
		JCall.JsonResultRequest(Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_BILL),
				JSON.toJSONString(param), BillResult.class,
				new Response.Listener<BillResult>() {
					@Override
					public void onResponse(BillResult billResult) {
						DialogUtils.dismiss();
						// Stops the pull animation when the request came from a pull gesture.
						if (billsListView.isRefreshing())
							billsListView.onRefreshComplete();
						// After a short page has already been shown, this response is not applied.
						if (isNoMoreMsg) {
							showToastShort(R.string.no_more_msg);
						} else {
							if (billResult != null) {
								// Appending an empty string turns the result into text, so "1"
								// matches whatever type the field holds.
								if ("1".equalsIgnoreCase(billResult.result + "")) {
									// A start of 0 means a first page or a refresh, so old rows
									// are dropped before the new ones are added.
									if (mintStart == 0)
										billsList.clear();
									billsList.addAll(billResult.data.bills);

									if (billAdapter == null) {
										billAdapter = new BillAdapter();
										billsListView.setAdapter(billAdapter);
									} else {
										billAdapter.notifyDataSetChanged();
									}
									// Worked example: 10 bills arrive, so start goes from 0 to 10
									// for the next pull-up. If 7 arrive, start stays the same, the
									// flag is set, and the next pull-up only shows the toast.
									if (billResult.data.bills.size() >= 10) {
										mintStart += 10;
									} else {
										isNoMoreMsg = true;
									}
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtils.dismiss();
						if (billsListView.isRefreshing())
							billsListView.onRefreshComplete();
						// The list and paging state are left as they were, so a retry asks for the
						// same page again.
						showShortToast(R.string.net_error);
					}
				});

	}

	/**
	 * 下拉刷新和上拉加载的监听器
	 */
	private PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<View>() {
		public void onPullDownToRefresh(
				PullToRefreshBase<View> refreshView) {
			mintStart = 0;
			isNoMoreMsg = false;
			loadBill();
		}

		// No reset here, so the current offset requests the next page in the same category.
		public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
			loadBill();
		}
	};

	@Override
	public void viewOnClickListener(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	
	/**
	 * 账单适配器
	 *
	 */
	public class BillAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts rows straight from billsList, so changing that list and then notifying the
			// adapter updates the view.
			return billsList.size();
		}

		@Override
		public BillBean getItem(int position) {
			return billsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row only when no recycled view is passed in.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.bill_item,
						null);
			}

			TextView title = ViewHolder
					.get(convertView, R.id.bill_item_title);
			TextView money = ViewHolder.get(convertView,
					R.id.bill_item_money);
			TextView time = ViewHolder.get(convertView,
					R.id.bill_time);

			// Every field comes from the bill at this position in the shared list.
			title.setText(getItem(position).title);
			money.setText(getItem(position).money);
 
			time.setText(getItem(position).createdTime);

			return convertView;
		}
	}
	
}
