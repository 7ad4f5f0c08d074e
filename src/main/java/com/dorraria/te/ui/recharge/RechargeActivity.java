/*
 * Shows a recharge screen with two modes, topping up an amount or buying a package, and a radio
 * group switches between them. On creation it posts to the recharge-strategy endpoint and fills a
 * GridView of preset amounts and two lists of package rows from the reply. Choices are kept in two
 * maps keyed by item id. Typing an amount clears the preset choice, and ticking a preset clears
 * the typed amount. The submit buttons check those maps or the typed amount, then call submit,
 * which posts to the recharge endpoint and either stores new balance values on the application
 * object or opens PayWebViewActivity.
 */
package com.dorraria.te.ui.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.bean.ChargeBean;
import com.dorraria.te.http.bean.PackageBean;
import com.dorraria.te.http.result.ChargeResult;
import com.dorraria.te.http.result.RechargeResult;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.DialogUtils;
import com.dorraria.te.widge.PSAlertView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RechargeActivity extends BaseActivity{
	
	/**
	 * The ids handled in viewOnClickListener are the same views marked onClickListener = true
	 * here: this back button and the two submit buttons.
	 */
	@JUIView(id = R.id.recharge_left_btn, onClickListener = true)
	private Button backBtn;
	
	@JUIView(id = R.id.recharge_charge_layout)
	private RelativeLayout chargeLayout;
	
	@JUIView(id = R.id.recharge_package_layout)
	private RelativeLayout packageLayout;
	
	@JUIView(id = R.id.recharge_package_imgtxt_layout)
	private LinearLayout imgtxtLayout;
	
	@JUIView(id = R.id.recharge_package_voice_layout)
	private LinearLayout voiceLayout;
	
	@JUIView(id = R.id.recharge_charge_submit, onClickListener = true)
	private Button chargeSubmit;
	
	@JUIView(id = R.id.recharge_package_submit, onClickListener = true)
	private Button packageSubmit;
	
	@JUIView(id = R.id.recharge_type, onClickListener = true)
	private RadioGroup rechargeType;
	
	@JUIView(id = R.id.recharge_charge_money)
	private EditText chargeMoney;
	
	@JUIView(id = R.id.recharge_charge_money_gridview)
	private GridView moneyGridView;
	
	@JUIView(id = R.id.charge_tip)
	private TextView chargeTip;
	
	/**
	 * Preset amounts the user has ticked, keyed by ChargeBean.id. The charge submit uses this map
	 * only when no positive amount is typed, and then needs exactly one entry. The text watcher
	 * empties it on every edit of chargeMoney.
	 */
	private HashMap<String, ChargeBean> chooseChargeBean = new HashMap<String, ChargeBean>();
	/**
	 * Both package lists write into this one map. Ticking one image-text package and one voice
	 * package gives a size of 2, which the package submit refuses. Items with the same id replace
	 * each other.
	 */
	private HashMap<String, PackageBean> choosePackage = new HashMap<String, PackageBean>();
	
	/**
	 * Stays null until a strategy reply carries a recharge list, so the watcher checks it before
	 * clearing the selection.
	 */
	private MoneyAdapter moneyAdapter;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    	setContentView(R.layout.recharge);
    	// The request is asynchronous, so the grid and package rows appear only after the reply
    	// arrives, after the listeners below are attached.
    	initData();
    	rechargeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only these two ids change visibility. The starting visibility of both layouts
				// comes from the layout file.
				switch(checkedId){
				
				case R.id.recharge_charge:
					chargeLayout.setVisibility(View.VISIBLE);
					packageLayout.setVisibility(View.GONE);
					break;
					
				case R.id.recharge_package:
					chargeLayout.setVisibility(View.GONE);
					packageLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
    	chargeMoney.addTextChangedListener(watcher);
    	
    }
	
	public void initData(){
		
		// Opens the progress dialog. Both the success and the error listener dismiss it.
		DialogUtils.create(this);
		
		Map<String, Object> param = HttpCore.getDefaultParam(this);
		
		JCall.JsonResultRequest(Request.Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_RECHARGE_STRATEGY), JSON.toJSONString(param), RechargeResult.class,
			 	new Response.Listener<RechargeResult>() {
				 	@Override
				 	public void onResponse(RechargeResult rechargeResult) {
				 		DialogUtils.dismiss();
				 		// Only a result of "1" with data counts as success. Any other reply closes
				 		// the dialog and shows nothing, with no toast.
				 		if(rechargeResult != null && "1".equals(rechargeResult.result) && rechargeResult.data != null){

				 			if(rechargeResult.data.recharge != null ){
				 				moneyAdapter = new MoneyAdapter(rechargeResult.data.recharge);
				 				moneyGridView.setAdapter(moneyAdapter);
				 			}
					 		
				 			// The tip is set even when the reply has no recharge list.
				 			chargeTip.setText(rechargeResult.data.tip);
				 			
				 			if(rechargeResult.data.txtPackage != null){
				 				// Each image-text package gets its own inflated row appended to
				 				// imgtxtLayout. The row's checkbox adds or removes that package in
				 				// choosePackage.
				 				for (final PackageBean imgtxt : rechargeResult.data.txtPackage) {
				 					
				 					View view = getLayoutInflater().inflate(R.layout.recharge_package_item, null);
				 					TextView name = (TextView)view.findViewById(R.id.package_name);
				 					TextView desc = (TextView)view.findViewById(R.id.package_desc);
				 					TextView price = (TextView)view.findViewById(R.id.package_price);
				 					TextView discount = (TextView)view.findViewById(R.id.package_discount);
				 	                final CheckBox choose = (CheckBox)view.findViewById(R.id.package_checkbox);
				 	                
				 	                name.setText(imgtxt.name);
				 	                desc.setText(imgtxt.desc);
				 	                // For example, a price of "30" is shown as "￥ 30元".
				 	                price.setText("￥ " + imgtxt.price + "元");
				 	                discount.setText(imgtxt.discount);
				 	                
				 	               choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						 				
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean chooseState) {
											if(chooseState){
												// The checkbox background is swapped by hand to
												// match the tick, here and in the voice rows.
												choosePackage.put(imgtxt.id, imgtxt);
												choose.setBackgroundResource(R.drawable.checkbox_yes);
											}else{
												choosePackage.remove(imgtxt.id);
												choose.setBackgroundResource(R.drawable.checkbox_no);
											}
											
										}
									});
				 	               
				 	               imgtxtLayout.addView(view);
								}
				 			}
				 			
				 			
				 			if(rechargeResult.data.voicePackage != null){
				 				// Same row building as the image-text loop, but the rows go into
				 				// voiceLayout.
				 				for (final PackageBean voice : rechargeResult.data.voicePackage) {
				 					
				 					View view = getLayoutInflater().inflate(R.layout.recharge_package_item, null);
				 					TextView name = (TextView)view.findViewById(R.id.package_name);
				 					TextView desc = (TextView)view.findViewById(R.id.package_desc);
				 					TextView price = (TextView)view.findViewById(R.id.package_price);
				 					TextView discount = (TextView)view.findViewById(R.id.package_discount);
				 	                final CheckBox choose = (CheckBox)view.findViewById(R.id.package_checkbox);
				 	                
				 	                name.setText(voice.name);
				 	                desc.setText(voice.desc);
				 	                price.setText("￥ " + voice.price + "元");
				 	                discount.setText(voice.discount);
				 	                
				 	               choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						 				
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean chooseState) {
											if(chooseState){
												choosePackage.put(voice.id, voice);
												choose.setBackgroundResource(R.drawable.checkbox_yes);
											}else{
												choosePackage.remove(voice.id);
												choose.setBackgroundResource(R.drawable.checkbox_no);
											}
											
										}
									});
				 	               
				 	               voiceLayout.addView(view);
								}
				 			}
					 		}
				 		}
				 	}, 
				 	new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							DialogUtils.dismiss();
							ToastUtil.showShort(RechargeActivity.this, R.string.net_error);
						}
				 	}
		);		 	
		 	
	}
	
	@Override
	public void viewOnClickListener(View v) {
		
		switch(v.getId()){
		
		case R.id.recharge_left_btn:
			this.finish();
			break;
			
		case R.id.recharge_charge_submit:
			String chargeMoneyStr = chargeMoney.getText().toString();
			
			// A blank or whitespace-only field is treated as "0", which leads to the preset branch
			// below.
			if(StringUtil.isEmptyWithTrim(chargeMoneyStr)){
				chargeMoneyStr = "0";
			}
			
			// Input that is not a number, such as a lone ".", counts as zero like a blank field.
			Double money;
			try {
				money = Double.parseDouble(chargeMoneyStr);
			} catch (NumberFormatException e) {
				money = 0d;
			}
			
			// This test is true for zero, negatives and NaN. So "-5" or "NaN" typed in the field
			// also falls back to the preset choice.
			if(!(money > 0)){
				// With no typed amount, exactly one ticked preset is needed. Zero or several
				// presets give the toast and send nothing.
				if(chooseChargeBean.size() != 1){
					ToastUtil.showShort(this, "只能选择一个进行操作或者填写其他金额");
				}else{
					Iterator<Map.Entry<String, ChargeBean>> iterator = chooseChargeBean.entrySet().iterator();
					while(iterator.hasNext()){
						// The loop runs once: break submits the single entry's money as chargeType
						// "3" with an empty chargeId.
						submit("3", String.valueOf(iterator.next().getValue().money), "");
						break;
					}
				}
			}
			
			else{
				
				// The cap is inclusive: 9999 is sent, 9999.01 is refused.
				if(money > 9999){
					ToastUtil.showShort(this, "最大金额为9999");
					return ;
				}
				
				// The value goes through Double, so "100" is sent as "100.0" and "12.5" as "12.5".
				submit("3", String.valueOf(money), "");
			}
			
			break;
		
		case R.id.recharge_package_submit:
			// Several packages may be ticked at once, but submitting needs exactly one.
			if(choosePackage.size() != 1){
				ToastUtil.showShort(this, "只能选择一个进行操作");
			}else{
				Iterator<Map.Entry<String, PackageBean>> iterator = choosePackage.entrySet().iterator();
				while(iterator.hasNext()){
					
					Map.Entry<String, PackageBean> pb = iterator.next();
					
					final PackageBean packageBean = pb.getValue();
					// The other buttons line up by index with lis. Only the first one, labelled
					// for Alipay, has a listener set here.
					String[] otherBtn = {"支付宝","取消"};
					PSAlertView.OnAlertViewClickListener[] lis = new PSAlertView.OnAlertViewClickListener[2];
					lis[0] = new PSAlertView.OnAlertViewClickListener() {
						
						@Override
						public void OnAlertViewClick() {
							// Type "1" sends the package id with no money. A successful reply then
							// opens the payment page.
							submit("1", "", packageBean.id);
						}
					};
					
					
					PSAlertView alert = PSAlertView.showAlertView(this, "支付方式",null, null,"余额支付", new PSAlertView.OnAlertViewClickListener() {
						
						@Override
						public void OnAlertViewClick() {
							
							// Compares the package price with the balance kept on the application
							// object. For example, a price of 30 against a balance of "25.5" shows
							// the insufficient-balance toast, while equal values go through.
							if(Double.parseDouble(packageBean.price) > Double.parseDouble(getAppApplication().remainMoney)){
								ToastUtil.showShort(RechargeActivity.this, "余额不足");
							}else{
								// Type "2" pays from the balance, so the reply's remaining values
								// are copied into the application object.
								submit("2","", packageBean.id);
							}
							
							
						}
					}, otherBtn, lis, false);
					
					alert.show();
					break;
				}
			}
			break;
		}
	}
	
	
	/**
	 * Amount top-ups send chargeMoney with an empty chargeId, and package purchases send chargeId
	 * with an empty chargeMoney. chargeType is final because the response listener reads it to
	 * choose what to do.
	 */
	public void submit(final String chargeType, String chargeMoney, String chargeId){
		
		DialogUtils.create(this);
		
		Map<String, Object> param = HttpCore.getDefaultParam(this);

		param.put("chargeType", chargeType);
		param.put("chargeMoney", chargeMoney);
		param.put("chargeId", chargeId);
		
		JCall.JsonResultRequest(Request.Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_RECHARGE), JSON.toJSONString(param), ChargeResult.class,
			 	new Response.Listener<ChargeResult>() {
				 	@Override
				 	public void onResponse(ChargeResult chargeResult) {
				 		DialogUtils.dismiss();
				 		// As in initData, a failed result is dismissed silently.
				 		if(chargeResult != null && "1".equals(chargeResult.result) && chargeResult.data != null){
				 			
				 			// type "2" is paid from the balance; other types continue on the payment page
				 			if("2".equalsIgnoreCase(chargeType)){
				 				getAppApplication().remainCount = chargeResult.data.remainNum;
				 				getAppApplication().remainTime = chargeResult.data.remainTime;
				 				getAppApplication().remainMoney = chargeResult.data.remainMoney;
				 				getAppApplication().remainMoneyTime = chargeResult.data.remainMoneyTime;
				 				ToastUtil.showShort(RechargeActivity.this, "充值成功");
				 			}else{
					 			Intent intent = new Intent(RechargeActivity.this, PayWebViewActivity.class);
								// The returned action is turned into a full URL with GetUrLPath
								// and passed as the "url" extra.
								intent.putExtra("url", Conf.Url.GetUrLPath(chargeResult.data.action));
								startActivity(intent);
				 			}
					 		}
				 		}
				 	}, 
				 	new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							DialogUtils.dismiss();
							ToastUtil.showShort(RechargeActivity.this, R.string.net_error);
						}
				 	}
		);		 	
		 	
	}
	
	
	/**
	 * Unlike the adapter's own setText(""), a change typed by the user reaches this watcher.
	 */
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			// Clearing here, before the change is applied, means any edit, including a deletion,
			// drops the preset choice. notifyDataSetChanged then redraws the grid so the ticks are
			// cleared.
			if(moneyAdapter != null){
				chooseChargeBean.clear();
				moneyAdapter.notifyDataSetChanged();
			}
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	
	/**
	 * Holds the list from the strategy reply itself and reads chooseChargeBean, chargeMoney and
	 * watcher from the enclosing activity.
	 */
	public class MoneyAdapter extends BaseAdapter{

		ArrayList<ChargeBean> rechargeList;
		
		public MoneyAdapter(ArrayList<ChargeBean> recharge){
			this.rechargeList = recharge;
		}
		
		@Override
		public int getCount() {
			return rechargeList.size();
		}

		@Override
		public ChargeBean getItem(int position) {
			return rechargeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, because ChargeBean ids are strings.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.recharge_charge_item, null);
			}
			
			TextView price = (TextView)convertView.findViewById(R.id.charge_price);
            final CheckBox choose = (CheckBox)convertView.findViewById(R.id.charge_checkbox);
            // Views are reused by the GridView, so the tag, tick and listener are reset for every
            // position; the new listener replaces the one from the previous position.
            convertView.setTag(getItem(position).id);
            price.setText(getItem(position).money + "元");
           
            // The tick is set from chooseChargeBean with no listener attached, so a recycled row or
            // a cleared selection shows what will be submitted.
            choose.setOnCheckedChangeListener(null);
            choose.setChecked(chooseChargeBean.containsKey(getItem(position).id));
            choose.setBackgroundResource(choose.isChecked() ? R.drawable.checkbox_yes : R.drawable.checkbox_no);
            choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean chooseState) {
					if(chooseState){
						// The listener reads the item at the position bound when the view was last
						// filled. That is why each bind replaces the listener.
						chooseChargeBean.put(getItem(position).id, getItem(position));
						choose.setBackgroundResource(R.drawable.checkbox_yes);
					}else{
						chooseChargeBean.remove(getItem(position).id);
						choose.setBackgroundResource(R.drawable.checkbox_no);
					}
					
					// The watcher is taken off while the field is cleared, so setText("") does not
					// wipe the preset that was just ticked. It is put back straight after, so
					// later typing clears presets again.
					chargeMoney.removeTextChangedListener(watcher);
					chargeMoney.setText("");
					chargeMoney.addTextChangedListener(watcher);
				}
			});
            
			
			return convertView;
		}
}

	/**
	 * Back does the same as the on-screen back button: it finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}
}
