/*
 * Abstract BaseAdapter that adds a doPosition(int) hook and re-declares the four core BaseAdapter
 * methods as abstract. Each subclass must therefore supply the count, items, ids and views itself.
 */
package com.th.th_kgc_adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 
 * @ClassName: AbsAdapter
 * @Description: 外层连接适配器
 */
public abstract class AbsAdapter extends BaseAdapter {
	/**
	 * 滑动获取数据时回调该方法
	 * 
	 * @param i
	 */
	public abstract void doPosition(int i);

	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(final int position, View convertView,
			ViewGroup parent);
}
