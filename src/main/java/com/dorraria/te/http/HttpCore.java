/*
 * Sends HTTP requests with the Apache HttpClient and maps a 200 response body onto a caller-given
 * class with fastjson. Any other status, and any exception, gives null. getDefaultParam builds the
 * common form fields from the device and from the user held in PApplication.application.userBean.
 * Its map matches the param type of post, which sends each entry as a UTF-8 text part of a
 * multipart body, with an optional file part. get sends a plain request with no timeouts set here;
 * post applies the limits declared in this class.
 */
package com.dorraria.te.http;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.util.AppManagerUtil;
import com.lorletec.jfk.util.LogUtil;
import com.lorletec.jfk.util.MD5Util;
import com.lorletec.jfk.util.StringUtil;
import com.dorraria.te.PApplication;
import com.dorraria.te.utils.DeviceInfoUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * http请求核心类
 * 
 */
public class HttpCore {
	public static String TAG = "Utils";

	/**
	 * Returns a new map on every call, so callers can add their own entries to it. The key field
	 * depends on login state. With no user, or a userId that StringUtil reports empty after
	 * trimming, a fixed key is sent. Otherwise the key is the MD5 of a fixed salt followed by
	 * userId, so it differs per account.
	 */
	public static Map<String, Object> getDefaultParam(Context ctx) {
		Map<String, Object> paramMapLogin = new HashMap<String, Object>();
		paramMapLogin.put("appversion", AppManagerUtil.getVersionCode(ctx)+"");
		paramMapLogin.put("udid", DeviceInfoUtil.getUniqueNumber(ctx));
		paramMapLogin.put("devicemodel", Build.MODEL);
		
		String userId = "";
		String version ="";
		//如果用户登录，则防止乱传，需要用用户信息加密
		String userName = "";
		// userBean is shared app state read at call time, so maps built before and after login
		// differ.
		if(PApplication.application.userBean != null){
			userId = PApplication.application.userBean.userId;
			version = PApplication.application.userBean.version;
			userName = PApplication.application.userBean.userName;
		}
		if (StringUtil.isEmptyWithTrim(userId))
			paramMapLogin.put("key", "YOUR_DEFAULT_KEY");
		else
			paramMapLogin.put("key", MD5Util.toMD5("YOUR_KEY_SALT" + userId));
		paramMapLogin.put("sysversion", Build.VERSION.RELEASE);
		paramMapLogin.put("system", "2");
		paramMapLogin.put("userId", userId);
		paramMapLogin.put("version", version);
		// Only userName is turned from null into empty; userId and version keep whatever the bean
		// holds.
		if (userName == null)userName="";
		paramMapLogin.put("userName", userName);
		return paramMapLogin;
	}

	/**
	 * Timeouts in milliseconds for HttpConnectionParams: 90 s of socket inactivity and 15 s to
	 * open the connection. Only post applies them.
	 */
	public static final int TIMEOUT_SOCKET = 90000;
	public static final int TIMEOUT_CONNECTION = 15000;

	/**
	 * get方式HTTP请求
	 * 
	 * @param reqUrl
	 *            请求地址
	 * @param clazz
	 *            返回数据类
	 * @return 返回数据泛型
	 */
	public static <T> T get(String reqUrl, Class<T> clazz) {
		T t = null;
		try {
			HttpGet request = new HttpGet(reqUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			Log.i("HttpCore", ">>  URL=" + reqUrl);
			// The body is read and parsed only for exactly 200; any other status, such as 404 or
			// 500, leaves t null.
			if (response.getStatusLine().getStatusCode() == 200) {
				String returnValue = EntityUtils.toString(response.getEntity());
				Log.i("HttpCore", "<<" + returnValue);
				t = JSON.parseObject(returnValue, clazz);
			}
		} catch (Exception e) {
			// Network, reading and JSON mapping failures all end here, and the method returns null
			// without rethrowing.
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * post参数方式HTTP请求
	 * 
	 * @param URL
	 * @param param
	 *            参数
	 * @param clazz
	 *            需返回的参数类
	 * @return 参数类
	 */
	public static <T> T post(String URL, File file, Map<String, Object> param,
			Class<T> clazz, Context ctx) {
		T t = null;
		try {
			// Logs the file size in whole kilobytes by integer division, so a 3000-byte file shows
			// as 2.
			if (file != null)
				LogUtil.d("HttpCore", "URL->" + URL + " file length->"
						+ file.length() / 1024 + " params->"
						+ JSON.toJSONString(param));
			else
				LogUtil.d("HttpCore", "URL->" + URL + " file length->null"+"   params->"
							+ JSON.toJSONString(param));
			HttpPost request = new HttpPost(URL);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();

			// Browser-compatible mode and a UTF-8 charset, together with the text/plain UTF-8
			// content type below, make the text parts carry UTF-8 values.
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.setCharset(Charset.forName("UTF-8"));// 设置请求的编码格式
			ContentType contentType = ContentType.create("text/plain",
					"UTF-8");
			
			// param must not be null. Entries with a null value are skipped, and the rest are sent
			// through toString(), so the number 5 becomes the part "5".
			for (String p : param.keySet())
				if (param.get(p) != null)
					builder.addTextBody(p, param.get(p).toString(), contentType);
			// The optional file goes in a binary part named "file".
			if (file != null)
				builder.addBinaryBody("file", file);
			request.setEntity(builder.build());
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
			// Unlike get, this client uses the timeouts above, so an upload with no data for 90 s
			// fails and the method returns null.
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String returnValue = EntityUtils.toString(response.getEntity());
				Log.i("HttpCore", "<<" + returnValue);
				t = JSON.parseObject(returnValue, clazz);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
}
