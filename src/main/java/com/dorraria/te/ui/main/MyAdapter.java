/*
 * Adapts a list of strings to rows of the platform's simple_list_item_1 layout, whose root is a
 * single TextView, which getView casts to.
 */
package com.dorraria.te.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 语种选择列表，每项一行文字
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public MyAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and only missing ones are inflated; parent is passed for
		// layout params but the row is not attached.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
