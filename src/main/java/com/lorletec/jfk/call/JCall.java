/*
 * Static helpers that put Volley requests on the shared queue from VolleyQueue. There is a JSON
 * request whose body is decoded and parsed by fastjson into a caller-given class, a plain string
 * request, and an image load into an ImageView. Parsing runs on Volley's worker thread, and
 * results reach the listeners on the main thread, as Volley delivers them.
 */
package com.lorletec.jfk.call;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.lorletec.jfk.VolleyQueue;
import com.lorletec.jfk.util.LogUtil;

import java.io.UnsupportedEncodingException;

/**
 * 此类封装Volley请求类型，
 * 框架提供HttpGet、HttpPut、HttpPost、HttpDelete类型
 * 
 */
public class JCall {

	private final static String TAG = "JCALL";
	
	private JCall() {
	}
	
	public static <T> void JsonResultRequest(int method, final String url, final String params, final Class<T> jsonObjectClass, Response.Listener<T> listener, Response.ErrorListener errorListener){
		LogUtil.i(TAG, url + "=>" + params);
		// params is sent as the request body with Volley's JSON content type.
		JsonRequest<T> request = new JsonRequest<T>(method, url, params, listener, errorListener) {

			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				try {
					// Decodes with the charset from the response headers, UTF-8 (JSON's own) when
					// they name none; a wrongly declared charset garbles the text.
					String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
					LogUtil.i(TAG, url + "<= response.headers = " + HttpHeaderParser.parseCharset(response.headers) + "  data = " + jsonString);
					// The parsed cache headers let Volley's cache answer a repeat of this URL
					// without a new round trip.
					return Response.success(JSON.parseObject(jsonString, jsonObjectClass), HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				}
			}
		};
		VolleyQueue.getRequestQueue().add(request);
	}
	
	public static void StringResultRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener){
		VolleyQueue.getRequestQueue().add(new StringRequest(method, url, listener, errorListener));
	}
	
	public static void loadImage(final String requestUrl, ImageView imageView, int defaultImageResId, int errorImageResId){
		// A resource id of 0 means no placeholder or error image is set on the view.
		VolleyQueue.getImageLoader().get(requestUrl, ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId));
	}
}
