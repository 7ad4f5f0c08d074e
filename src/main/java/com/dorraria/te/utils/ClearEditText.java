/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it holds
 * text, and empties the field when a touch is released over that icon. The icon comes from the
 * layout's right drawable, or a platform default when none is set.
 */
package com.dorraria.te.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除图标，点击清空
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 of the compound drawables is the right one, taken from XML if it was set.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables needs explicit bounds, so the intrinsic size is used.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		showClear(length() > 0);
	}

	private void showClear(boolean show) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right slot.
		setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit test uses only x: with width 600, right padding 20 and icon width 48, a release
		// at x ≥ 532 clears the field. The event still goes to super, so normal cursor handling
		// happens too.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// onTextChanged can run from the super constructor before clearDrawable is assigned, hence
		// the null check.
		if (clearDrawable != null) {
			showClear(text.length() > 0);
		}
	}
}
