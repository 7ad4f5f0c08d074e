/*
 * Wraps text in a Spannable that carries no spans, so callers needing a Spannable can use it
 * directly.
 */
package com.dorraria.im.util;

import android.content.Context;
import android.text.Spannable;

/**
 * 表情文字转换（本应用没有表情资源，原样返回文字）
 */
public class SmileUtils {
	public static Spannable getSmiledText(Context context, String text) {
		return Spannable.Factory.getInstance().newSpannable(text);
	}
}
