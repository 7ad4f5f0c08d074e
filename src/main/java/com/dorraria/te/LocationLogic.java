/*
 * Takes one position fix from the Tencent location SDK and uses it to set the app's language
 * state. startLocation registers the listener. The first successful fix stops updates and stores
 * latitude, longitude, country and an address on PApplication. If the fix names no country,
 * getNationAndLan reverse-geocodes the coordinates before calling getLanRequest. Otherwise
 * getLanRequest runs at once and either marks China directly or asks the server, then copies the
 * reply onto the logged-in user.
 */
package com.dorraria.te;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.bean.MapBean;
import com.dorraria.te.http.result.MapLocationResult;

import java.util.Map;

public class LocationLogic {
	private Double lat,lng;   //经纬度属性
	private Context context;  //applcation context
	private String nation;    //国家
	private TencentLocationManager mLocationManager;   //地图定位
	
	public void startLocation(Context context){
		this.context = context;
		//定位一次
		mLocationManager = TencentLocationManager.getInstance(this.context);
	
		TencentLocationRequest request = TencentLocationRequest.create();
		// Interval 0 plus removal on the first success gives a single fix. A fix with a non-zero
		// error is ignored, and updates stay registered.
		request.setInterval(0);
		request.setRequestLevel(3);
	
		mLocationManager.requestLocationUpdates(request, locationListener);
	}
	/**
	 * 定位监听器
	 */
	private TencentLocationListener locationListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
        	if (error == 0) {
        		// Stopping first keeps later callbacks from running the language lookup again.
        		stopLocation();
            	// 定位成功
        		lat = location.getLatitude();
        		lng = location.getLongitude();
        		nation = location.getNation();

        		if (!StringUtil.isEmptyWithTrim(location.getAddress())) {
        			PApplication.application.address = location.getAddress();
        		}else{
        			// Fallback when the SDK gives no full address: the parts are joined with no
        			// separators.
        			PApplication.application.address =location.getNation()+"" + location.getProvince() + location.getCity()
        			+ location.getDistrict() + location.getStreet()+ location.getStreetNo();
        		}
        		
        		if(StringUtil.isEmptyWithTrim(location.getNation())){
        			//根据网络获取腾讯地图的国家
        			new getNationAndLan().execute("");
        		}else{
        			getLanRequest();
        		}
        	} 
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        
        }
    };
	/**
	 * 根据经纬度请求后台，返回语言
	 */
	public void  getLanRequest() {
		//获取本地语言
		if("中国".equalsIgnoreCase(nation)){
			//如果是中国直接中文
			PApplication.application.status = "1";
		}else{
			// Reached for any nation other than 中国, including null, since China gets status 1 with
			// no request. The coordinates, country and address are posted as JSON to the language
			// endpoint.
			Map<String,Object> param = HttpCore.getDefaultParam(context);
			param.put("latitude", lat+"");//纬度
			param.put("longitude", lng+"");//经度
			param.put("nation", nation);
			param.put("detailAddress", PApplication.application.address);
			param.put("mapType", "腾讯地图");
			param.put("type", "1");//手機發送
			
			JCall.JsonResultRequest(Request.Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LANGUAGE), JSON.toJSONString(param),
					MapLocationResult.class, new Response.Listener<MapLocationResult>() {
				@Override
				public void onResponse(MapLocationResult mapLocationResult) {
					// Only a reply with status 1 is used. The language fields are copied only if a
					// user is logged in; otherwise just status is saved.
					String status = mapLocationResult.data.status;
					if("1".equalsIgnoreCase(status)){//系统语言-上次语言
						//保存系统语言id
						PApplication.application.status = mapLocationResult.data.status;
						//保存当前语言信息
						if(PApplication.application.userBean != null){
							PApplication.application.userBean.lastLangName = mapLocationResult.data.lastLangName;
							PApplication.application.userBean.lastLangId   = mapLocationResult.data.lastLangId;
							PApplication.application.userBean.langId = mapLocationResult.data.langId;
							PApplication.application.userBean.langName = mapLocationResult.data.langName;
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// On any request error, a logged-in user's last language falls back to English
					// with id 2.
					if(PApplication.application.userBean != null){
						//设置英语
						PApplication.application.userBean.lastLangName = "英语";
						PApplication.application.userBean.lastLangId   = "2";
					}
				}
			});
		}
	}//////////////////////方法分割线.///////////////////////////////////////////////////////////
	class getNationAndLan extends AsyncTask<String, String, Boolean>{
		
		/**
		 * Built when the task object is created, so it captures the coordinates stored just before
		 * execute.
		 */
		String url ="http://apis.map.qq.com/ws/geocoder/v1/?location="+String.valueOf(lat)+","+String.valueOf(lng)+
				"&key=YOUR_TENCENT_MAP_KEY&get_poi=1";
		MapBean bean;
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the main thread and always returns true, so success is judged from
			// bean.status in onPostExecute.
			bean = HttpCore.get(url,MapBean.class);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The geocoder reply is used only with status 0, and the language request follows only
			// when it names a country.
			if("0".equalsIgnoreCase(bean.status)){
			
				nation = bean.result.address_component.nation;
				PApplication.application.address = bean.result.address;
				
 				System.out.println("国家:"+nation);
				if(!StringUtil.isEmptyWithTrim(nation)){
					getLanRequest();
				}
			}
		}
	}
	/**
	 * 停止定位监听器
	 */
	private void stopLocation(){
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListener);
		}
	}

}
