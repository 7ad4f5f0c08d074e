/*
 * Base activity for the app's screens. It sets TAG to the runtime class name, reports resume and
 * pause to Tencent's StatService, and works out the user type from PApplication.userBean together
 * with the credentials stored in SPManage. It also posts a user-stat request and offers photo pick
 * and capture flows that store a timestamped target path in filePath before launching the camera
 * or gallery with the request codes declared here. Back presses are swallowed, and exitApp routes
 * the exit through StartAndExitActivity.
 */
package com.dorraria.te.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorletec.jfk.JActivity;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.LogUtil;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.tencent.stat.StatService;
import com.dorraria.te.Conf;
import com.dorraria.te.PApplication;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.BaseResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.widge.PSAlertView;
import com.dorraria.te.widge.PSAlertView.OnAlertViewClickListener;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

@SuppressLint("Registered")
public class BaseActivity extends JActivity {
	/**
	 * These are the request codes subclasses match in onActivityResult: takePhotoFromCamera uses
	 * 2, takePhotoFromGallery uses 4, doTakePhotoWithCrop uses 3022, and
	 * doPickPhotoFromGalleryWithCrop uses 3023.
	 */
	public static final int TAKE_PHOTO_FROM_CAMERA_WITH_CROP_GET = 2;
	public static final int PHOTO_PICKED_WITH_DATA = 3023;
	public static final int TAKE_PHOTO_FROM_GALLERY_WITH_CROP = 4;
	public static final int CAMERA_WITH_DATA = 3022;
	public static final int MYACCOUNT_LOGIN = 3020;
	public static final int QUICKDEFINE_LOGIN = 3021;
	public static final int MYACCOUNT_LOGO = 3024;
	/**
	 * This is the output path of the pending capture or pick. It stays null until
	 * doPickPhotoAction or doTakePhotoWithCrop assigns it, so takePhotoFromCamera and
	 * doPickPhotoFromGalleryWithCrop must only run after one of those.
	 */
	public String filePath;
	public String TAG = "";
	
	public enum UserType {
		CUSTOMER,				//临时用户
		LOGINED_NATIVES, 		//自有注册用户
		LOGINED_3TH				//第三方登录的用户
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// TAG is assigned before super.onCreate, so it already holds the subclass name during that
		// call.
		TAG = getClass().getSimpleName();
		super.onCreate(savedInstanceState);
	}
	
	public void showShortToast(String string) {
		ToastUtil.showShort(this, string);
	}
	
	public void showShortToast(int id){
		ToastUtil.showShort(this, id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are paired, so each visible
		// period of every subclass is reported.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 获取Application对象
	 */
	public PApplication getAppApplication(){
		return (PApplication) getApplication();
	}
	
	public void showToastShort(int stringId) {
		Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Checks run in this order. With no userBean the user is CUSTOMER. Otherwise a non-blank
	 * stored third-party id gives LOGINED_3TH, even if a name and password are also stored.
	 * Otherwise the user is LOGINED_NATIVES only if both the stored name and password are
	 * non-blank, and CUSTOMER if either is blank.
	 */
	public UserType getUserStatus(){
		UserType userType = null;		
		if(null == getAppApplication().userBean ){
			userType =  UserType.CUSTOMER;
		}else{
			String userId3th = SPManage.getUserId3th(this);
			if(!StringUtil.isEmptyWithTrim(userId3th)){
				userType = UserType.LOGINED_3TH;
			}else{
				String userName = SPManage.getUserName(this);
				String userPass = SPManage.getUserPass(this);
				if(StringUtil.isEmptyWithTrim(userName) || StringUtil.isEmptyWithTrim(userPass)){
					userType = UserType.CUSTOMER;
				}else{
					userType = UserType.LOGINED_NATIVES;
				}
			}
		}
		return userType;
	} 
	
	/**
	 * super is not called, so the back key does nothing on subclasses unless they override this,
	 * as BaseWebviewActivity does.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	public void UserStat(String type) {
		// The default request parameters plus "type" are sent as one JSON body. Both the success
		// and error callbacks only log, so the result is never inspected.
		Map<String, Object> userInfo = HttpCore.getDefaultParam(this);
		userInfo.put("type", type);
		JCall.JsonResultRequest(Method.POST, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_USERSTAT_URL), JSON.toJSONString(userInfo), BaseResult.class, new Listener<BaseResult>() {

			@Override
			public void onResponse(BaseResult response) {
				LogUtil.d("BaseActivity","UserStat response");
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d("BaseActivity","UserStat onErrorResponse");
			}
		});
	}

	/**
	 * 调出选择图片的对话框，是否能选择相册或者照相，并且从相册中获取到图片的地址
	 */
	protected void doPickPhotoAction(final boolean isCrop, String title) {
		/**
		 * 本地相册
		 */
		String[] otherBt = {"本地相册","取消"};
		// The listeners line up by index with otherBt: index 0 handles the gallery button, and
		// index 1, for the cancel button, gets no listener.
		OnAlertViewClickListener[] otherButtonListeners = new OnAlertViewClickListener[2];
		otherButtonListeners[0] = new OnAlertViewClickListener() {
			@Override
			public void OnAlertViewClick() {
				// If the SD card cache path is blank, tapping does nothing. The file name is a
				// 14-digit timestamp with second precision plus ".jpg", so two picks within the
				// same second get the same path.
				if (!StringUtil.isEmptyWithTrim(getAppApplication().sdCardImageCachePath)) {
					String fileName = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg"; // 照片命名
					filePath = getAppApplication().sdCardImageCachePath + "/" + fileName;
					if (isCrop) {
						doPickPhotoFromGalleryWithCrop();
					} else {
						takePhotoFromGallery();
					}
				}
			}
		};
		// The positive "拍照" button opens the camera, using the same naming and cache-path check as
		// the gallery button.
		PSAlertView.showAlertView(this, title, null,null,"拍照",new OnAlertViewClickListener() {
			
			@Override
			public void OnAlertViewClick() {
				if (!StringUtil.isEmptyWithTrim(getAppApplication().sdCardImageCachePath)) {
					String fileName = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg"; // 照片命名
					filePath = getAppApplication().sdCardImageCachePath + "/" + fileName;
					if (isCrop) {
						doTakePhotoWithCrop();
					} else {
						takePhotoFromCamera();
					}
				}				
			}
		}, otherBt, otherButtonListeners, true).show();
	}

	protected void doPickPhotoFromGalleryWithCrop() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The chosen image is cropped to a 1:1 ratio at 80 by 80 pixels, and the output is
		// requested at filePath.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));

		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);

		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	protected void doTakePhotoWithCrop() {
		// This recomputes filePath itself, so a path set earlier by doPickPhotoAction is replaced
		// by one with a newer timestamp.
		if (!StringUtil.isEmptyWithTrim(getAppApplication().sdCardImageCachePath)) {
			String fileName = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg"; // 照片命名
			filePath = getAppApplication().sdCardImageCachePath + "/" + fileName;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		}
	}

	protected void takePhotoFromGallery() {
		// No EXTRA_OUTPUT is set here, so the picked image has to come from the result intent's
		// data rather than from filePath.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, TAKE_PHOTO_FROM_GALLERY_WITH_CROP);
	}

	protected void takePhotoFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		startActivityForResult(intent, TAKE_PHOTO_FROM_CAMERA_WITH_CROP_GET);
	}
	
	/**
     * 退出应用
     */
    public void  exitApp(){
    	Intent intent = new Intent( BaseActivity.this,StartAndExitActivity.class);
		// CLEAR_TOP brings an existing StartAndExitActivity to the front and removes the
		// activities above it. The EXIT_FROM_APP extra tells it to exit, and this activity
		// finishes as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(StartAndExitActivity.EXIT_FROM_APP, true);
		startActivity(intent);
		finish();
    }
	
}
