/*
 * Backs a list or spinner with one plain TextView per array entry, reusing a recycled row when one
 * is passed in and building a padded row only when none is.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows each string of the array as one text row (spinner items).
 */
public class StringAdapter extends BaseAdapter {
	private String[] items;
	private Context context;

	public StringAdapter(String[] items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The array is kept by reference, so changes to it show on the next redraw.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// 10 dp in px: at density 2.0 this is 20 px on every side; recycled rows keep the
			// padding they were built with.
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(padding, padding, padding, padding);
		}
		tv.setText(items[position]);
		return tv;
	}
}
