/*
 * Feeds a list widget with Bluetooth devices. Each row shows one device's name and hardware
 * address, read by position from the list given to the constructor. The adapter keeps the caller's
 * list itself rather than a copy, so the count and rows follow that list's current contents
 * whenever the widget redraws. getView inflates a row only when no recycled view is offered;
 * otherwise it reuses the ViewHord stored in the view's tag.
 */
package com.th.th_kgc_adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.th.th_kgc_remotecontrol.R;

import java.util.List;

public class th_BluetoothAdapter extends BaseAdapter {
	private List<BluetoothDevice> deviceList;// 用来存储适配器中的数据
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * 初始化适配器（第一次初始化）
	 * 
	 * @param context
	 *            :适配器上下文
	 */
	public th_BluetoothAdapter(Context context,List<BluetoothDevice> deviceList) {
		this.deviceList=deviceList;
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell devices apart.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHord hord = null;
		if (view == null) {
			// Scaling and the tag holder are set up only when a row is inflated; a recycled row
			// keeps both, and only its two texts change below.
			view = mInflater.inflate(R.layout.th_bluetoothitem_layout, null);
			LinearLayout ll=(LinearLayout) view.findViewById(R.id.line);
			AbViewUtil.scaleContentView(ll);
			hord = new ViewHord();
			hord.bluetoothName = (TextView) view
					.findViewById(R.id.BluetoothName_dialog);
			hord.bluetoothMAC = (TextView) view
					.findViewById(R.id.Bluetooth_MAC);
			view.setTag(hord);
		} else {
			hord = (ViewHord) view.getTag();
		}
		hord.bluetoothName.setText(deviceList.get(position).getName());
		hord.bluetoothMAC.setText(deviceList.get(position).getAddress());
		return view;
	}
	/**
	 * 用于缓存子控件的信息类
	 * 
	 */
	class ViewHord {
		public TextView bluetoothName;
		public TextView bluetoothMAC;
	}
}
