/*
 * Caches child-view lookups for each row view in a SparseArray stored as the row's tag, so each id
 * is searched with findViewById only once per row.
 */
package com.lorletec.jfk.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行控件缓存，保存在行View的tag中
 */
public class ViewHolder {

	private ViewHolder() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be unset or already this array; any other tag object makes this cast
		// fail.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
