/*
 * A static-only helper with a private constructor. Its one method yields a per-device id string,
 * and the fallback hash gives the same value on every device with the same build fingerprint and
 * model.
 */
package com.dorraria.te.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorletec.jfk.util.MD5Util;

public class DeviceInfoUtil {

	private DeviceInfoUtil() {
	}

	/** 设备唯一标识：ANDROID_ID，取不到时用设备指纹的MD5 */
	public static String getUniqueNumber(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(id) ? MD5Util.toMD5(Build.FINGERPRINT + Build.MODEL) : id;
	}
}
