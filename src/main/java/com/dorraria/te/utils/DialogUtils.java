/*
 * Keeps one static ProgressDialog, so any caller can dismiss a dialog that another call showed.
 */
package com.dorraria.te.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的模态加载框
 */
public class DialogUtils {

	private static ProgressDialog dialog;

	private DialogUtils() {
	}

	/** 显示加载框，已显示的先关闭 */
	public static void create(Context context) {
		dismiss();
		// Indeterminate and not cancelable, so only dismiss closes it.
		dialog = ProgressDialog.show(context, null, "请稍候…", true, false);
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
