/*
 * Builds a simple modal dialog entirely in code: a vertical layout with optional title and message
 * texts, followed by one button per action. The static factory adds the texts, then the OK button,
 * then each extra button in array order. It returns the dialog unshown, so the caller must call
 * show(). Every button dismisses the dialog before it runs its listener.
 */
package com.dorraria.te.widge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.te.R;

/**
 * 提示框：标题、内容、确定按钮和其他按钮，点击按钮执行其监听并关闭
 */
public class PSAlertView extends Dialog {

	public interface OnAlertViewClickListener {
		void OnAlertViewClick();
	}

	private LinearLayout layout;

	private PSAlertView(Context context) {
		super(context, R.style.alertView);
		// This must run before setContentView, because a window feature can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Converts 16dp to pixels; at density 2.0 the padding is 32 px on each side.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		setContentView(layout);
	}

	private void addText(String text, float size) {
		// A null title or message adds no view, so the layout holds only the texts that were
		// given.
		if (text != null) {
			TextView tv = new TextView(getContext());
			tv.setText(text);
			tv.setTextSize(size);
			layout.addView(tv);
		}
	}

	private void addButton(String text, final OnAlertViewClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed even when listener is null, so every button closes it.
				dismiss();
				if (listener != null) {
					listener.OnAlertViewClick();
				}
			}
		});
		layout.addView(button);
	}

	/**
	 * 创建提示框（由调用者show）
	 * @param cancelListener 返回键或点击外部取消时的回调，可为null
	 * @param others 其他按钮文字，可为null
	 * @param otherListeners 与others对应的监听，可为null或含null
	 */
	public static PSAlertView showAlertView(Context context, String title, String message, DialogInterface.OnCancelListener cancelListener,
			String okText, OnAlertViewClickListener okListener, String[] others, OnAlertViewClickListener[] otherListeners, boolean cancelable) {
		PSAlertView alert = new PSAlertView(context);
		alert.addText(title, 18);
		alert.addText(message, 15);
		alert.addButton(okText, okListener);
		if (others != null) {
			for (int i = 0; i < others.length; i++) {
				// When otherListeners is non-null, it is indexed by the positions in others and
				// needs at least as many entries; a null entry gives a button that only closes the
				// dialog.
				alert.addButton(others[i], otherListeners == null ? null : otherListeners[i]);
			}
		}
		alert.setCancelable(cancelable);
		// This fires on back press or an outside tap only when the dialog is cancelable; a
		// button's dismiss() is not a cancel, so it doesn't trigger this listener.
		alert.setOnCancelListener(cancelListener);
		return alert;
	}
}
