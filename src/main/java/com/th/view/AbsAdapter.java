/*
 * Abstract BaseAdapter that adds doPosition(int) and redeclares the core adapter methods, so
 * subclasses must implement all five.
 */
package com.th.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbsAdapter extends BaseAdapter {
	public abstract void doPosition(int position);

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
