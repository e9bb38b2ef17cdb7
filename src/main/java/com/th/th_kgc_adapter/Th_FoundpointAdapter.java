/*
 * Fills list rows from GoodsTips items, showing GTipTitle and an icon decoded from the item's Icon
 * string. Rows are inflated and scaled once, then recycled through a ViewHord kept in the view's
 * tag. Decoding runs on every getView call, with no cache.
 */
package com.th.th_kgc_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.th.th_entity.GoodsTips;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_utils.UtilTools;

import java.util.ArrayList;

public class Th_FoundpointAdapter extends BaseAdapter {
	public LayoutInflater mInflater;
	public ArrayList<GoodsTips> FoundMainData;

	public Th_FoundpointAdapter(Context context, ArrayList<GoodsTips> FoundMainData) {
		mInflater = LayoutInflater.from(context);
		this.FoundMainData=FoundMainData;
	}
	/**
	 * 获取数目
	 */
	@Override
	public int getCount() {
		return FoundMainData.size();
	}

	/**
	 * 获取条目
	 */
	@Override
	public Object getItem(int position) {
		return FoundMainData.get(position);
	}

	/**
	 * 获取条目id
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * 获取条目视图
	 */
	@SuppressWarnings("deprecation")
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHord hord = null;
		// Inflation and scaling happen only for new rows; recycled rows reuse the holder from
		// their tag.
		if(view == null){

			view = mInflater.inflate(
					R.layout.foundpoint_item,
					null);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.found_item_layout);
			AbViewUtil.scaleContentView(layout);
			hord = new ViewHord();

			// 以下代码只在初始化时执行，效率提高
			hord.DataName = (TextView) view.findViewById(R.id.found_main_contentName);
			hord.found_main_contentIcon = (ImageView) view.findViewById(R.id.found_main_contentIcon);
			view.setTag(hord);  //每个item显示设置为tag
		}

		else {
			hord = (ViewHord) view.getTag();


		}

		//设置名字内容
		hord.DataName.setText(FoundMainData.get(position)
				.GTipTitle);
		//设置图片
		try {
			// When Icon is null nothing is set, so a recycled row keeps the picture of the item it
			// last showed.
			if( FoundMainData.get(position)
					.Icon!=null)
				hord.found_main_contentIcon.setImageBitmap(UtilTools.stringtoBitmap(FoundMainData.get(position)
						.Icon));
		} catch (Exception e) {
			e.printStackTrace();
		}



		return view;
	}

	/**
	 * 自定义控件集合
	 */
	class ViewHord {
		TextView DataName;           //程序名							
		ImageView found_main_contentIcon;    //程序图片	
	}        
}
