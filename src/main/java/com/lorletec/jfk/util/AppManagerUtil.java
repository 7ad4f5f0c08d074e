/*
 * Reads the running app's own versionName and versionCode from the package manager. Each lookup is
 * independent and returns a fallback instead of throwing when the package is not found.
 */
package com.lorletec.jfk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * APP管理类工具类
 * 
 */
public class AppManagerUtil {
    
	private AppManagerUtil(){
	    // cannot be instantiated   
	}
	 
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure is only printed, and the caller gets null.
            e.printStackTrace();
        }
        return versionName;
    }
    
    public static int getVersionCode(Context context) {
        // 获取packagemanager的实例
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the method returns the initial 0.
            e.printStackTrace();
        }
        return versionCode;
    }
 
}
