/*
 * Behaves as a plain EditText with the one- and two-argument constructors, the latter allowing
 * inflation from layout XML.
 */
package com.dorraria.im.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框
 */
public class PasteEditText extends EditText {
	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
