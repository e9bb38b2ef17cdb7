/*
 * Turns a list of AddProgramEntiy items into rows that show each item's ActivityName, its btIcon
 * bitmap and a fixed per-use time label. getView inflates a row only when no recycled view is
 * supplied, caches the child views in a ViewHord stored as the view's tag, and refills them on
 * every call. The constructor keeps the caller's list and collaborators by reference. A message
 * with what 1 sent to the internal handler reruns notifyDataSetChanged, so rows redraw from that
 * same list. bmpToByteArray and buildTransaction are standalone helpers that touch no adapter
 * state.
 */
package com.th.th_kgc_adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.th.th_entity.AddProgramEntiy;
import com.th.th_entity.User;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_remotecontrol.Th_Application;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 获取所有程序
 *
 */
@SuppressLint("NewApi")
public class Th_CommercialPublicNewProgramAdapter extends BaseAdapter {
	public LayoutInflater mInflater;
	public ArrayList<AddProgramEntiy> addautos = null;
	public  Context context;
	public  IWXAPI iwxapi;
	public  String noprogramPath;
	public  RelativeLayout shereFrame;
	public  ImageView wxshare;
	private int positionindex;  //程序index
	private SimpleDateFormat sDateFormat;     //日期的时间格式
	private User user=null;
	private String instructioPath;
	Th_Application session;
	/**
	 * The list is kept by reference, not copied, so the caller's edits appear after a refresh; a
	 * null list makes getCount throw.
	 */
	public Th_CommercialPublicNewProgramAdapter(Context context,ArrayList<AddProgramEntiy> data,IWXAPI iwxapi ,
			String noprogramPath,User user,String instructioPath,RelativeLayout shareRe,ImageView wxshare ,
			Th_Application session ) {
		this.session=session;
		mInflater = LayoutInflater.from(context);
		this.addautos=data;
		this.iwxapi=iwxapi;
		this.noprogramPath=noprogramPath;
		this.context=context;
		this.user=user;
		this.instructioPath=instructioPath;
		this.shereFrame=shareRe;
		this.wxshare=wxshare;
	}
	/**
	 * 获取数目
	 */
	@Override
	public int getCount() {
		return addautos.size();
	}

	/**
	 * 获取条目
	 */
	@Override
	public Object getItem(int position) {
		return addautos.get(position);
	}

	/**
	 * 获取条目id
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	/**
	 * 获取条目视图
	 */
	@SuppressWarnings("deprecation")
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHord hord = null;
		if (view == null) {
			view = mInflater.inflate(
					R.layout.th_commercialpublic_newprogramitem_layout,
					null);
			RelativeLayout newpro_ProgramRe= (RelativeLayout) view.findViewById(R.id.newprogrmRe);
			 // Scaling runs only on freshly inflated rows; recycled rows were already scaled and
			 // would be scaled twice if this moved below the if.
			 AbViewUtil.scaleContentView(newpro_ProgramRe);
			hord = new ViewHord();
			hord.icon = (ImageView) view.findViewById(R.id.addprogram_iv);
			hord.cname = (TextView) view.findViewById(R.id.addprgram_tv);			
			hord.addprgram_pice=(TextView) view.findViewById(R.id.addprgram_pice); 
			hord.found_alreadyadd = (Button) view.findViewById(R.id.found_alreadyadd);
			hord.addprgram_conunt=(TextView) view.findViewById(R.id.addprgram_conunt); 
			view.setTag(hord);     //每个item显示设置为tag
		} else {
			hord = (ViewHord) view.getTag();
		}		
		String cActionName = addautos.get(position).ActivityName;
		String key = addautos.get(position).key;	      
		Bitmap btIcon = addautos.get(position).btIcon;	   
		String is_attivation=addautos.get(position).is_attivation;   //获取是否已经激活
		hord.cname.setText(cActionName);		
		// Every row shows the same 2:00 per-use text; nothing from the item feeds this label.
		hord.addprgram_pice.setText("2:00"+"/"+"次");    //设置程序时间
		hord.icon.setImageBitmap(btIcon);				
		return view;
	}
	
	/**
	 * 将Bitmap对象变换成字节数组
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// With needRecycle true the bitmap is recycled after compressing, so the caller must not
		// draw or reuse it afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 自定义控件集合
	 */
	class ViewHord {
		TextView cname,addprgram_pice,addprgram_conunt;
		ImageView icon;    //程序图片	
		Button found_alreadyadd;		
	}
	
	/**
	 * 收到消息后刷新列表
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();   //通知数据显示发生了更改，更新代码
				break;
			default:
				break;
			}
			// Only what == 1 triggers a refresh, but every message, that one included, is still
			// passed on to the default dispatch.
			super.dispatchMessage(msg);
		}

	};
	/**
	 * Appends the current millisecond count to type, so a type of img gives img followed by the
	 * digits. A null type yields only the digits, and two calls in the same millisecond return
	 * equal strings.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(type).append(System.currentTimeMillis())
						.toString();
	}	

}
