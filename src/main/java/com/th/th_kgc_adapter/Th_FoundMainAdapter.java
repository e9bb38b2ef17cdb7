/*
 * Fills grid cells from a list of GoodsTips, each cell showing GTipTitle and an icon. Two fixed
 * titles get bundled drawables. When an item also carries an Icon string and a non-blank GTipID,
 * the string is decoded to a bitmap and kept in an LruCache keyed by GTipID, so later calls for
 * that id skip decoding. The ImageView is tagged with the id before the bitmap is applied, and
 * setImageBit sets the image only when the tag still matches.
 */
package com.th.th_kgc_adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.th.th_entity.GoodsTips;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_utils.UtilTools;

import java.util.ArrayList;

/**
 * 获取所有程序
 *
 */
@SuppressLint("NewApi")
public class Th_FoundMainAdapter extends BaseAdapter {
	public LayoutInflater mInflater;
	public ArrayList<GoodsTips> FoundMainData;		

	private ViewHord hord;
	
	 /**
	  * The cache is static, so each new adapter replaces it and drops every bitmap cached by
	  * earlier instances.
	  */
	 public static LruCache<String,Bitmap> mMemoryCache = null;
	
	
	public Th_FoundMainAdapter(Context context,ArrayList<GoodsTips> FoundMainData) {
		mInflater = LayoutInflater.from(context);
		this.FoundMainData=FoundMainData;
		//获取最大内存
		int maxMemory = (int)Runtime.getRuntime().maxMemory();
		//给缓存一个大小
		int cacheSize = maxMemory/8;
		// Capacity is counted in bytes because sizeOf returns getByteCount; with a 64 MB heap
		// limit the cache holds up to 8 MB of bitmaps before evicting the least recently used.
		mMemoryCache = new LruCache<String,Bitmap>(cacheSize){
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 重写此方法来衡量每张图片的大小，默认返回图片数量。
				return value.getByteCount();
			}
			
		};
		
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
				
				return 0;
			}

			/**
			 * 获取条目视图
			 */
			@SuppressWarnings("deprecation")
			public View getView(final int position, View view, ViewGroup arg2) {				
				hord = null;
				if(view == null){

					view = mInflater.inflate(
							R.layout.night_item,
							null);
					RelativeLayout found_item_layout = (RelativeLayout) view.findViewById(R.id.gridview_layout);
					  AbViewUtil.scaleContentView(found_item_layout);
					hord = new ViewHord();
	
					// 以下代码只在初始化时执行，效率提高
					hord.DataName = (TextView) view.findViewById(R.id.ItemText);
					hord.found_main_contentIcon = (ImageView) view.findViewById(R.id.ItemImage);
					
					view.setTag(hord);  //每个item显示设置为tag
				}
			
				else {
					hord = (ViewHord) view.getTag();
					
					
				}
				
			//设置名字内容
				hord.DataName.setText(FoundMainData.get(position)
						 .GTipTitle);
				
				String key=FoundMainData.get(position).GTipID;
				
				hord.found_main_contentIcon.setTag(FoundMainData.get(position).GTipID+"");
				//设置图片
				try {
					// Clearing first stops a recycled cell from showing the previous item's
					// picture when this item matches none of the cases below.
					hord.found_main_contentIcon.setImageBitmap(null);
					// A null GTipTitle throws here; the catch below logs it and the cell is
					// returned with no icon.
					if(FoundMainData.get(position)
                            .GTipTitle.equals("新程序激活")){
                        hord.found_main_contentIcon.setImageResource(R.drawable.program_to_activate);
                    }
                    if(FoundMainData.get(position)
                            .GTipTitle.equals("米刻商城")){
                        hord.found_main_contentIcon.setImageResource(R.drawable.mall);
                    }
                    // This runs after the title checks, so a decoded Icon replaces a fixed
                    // drawable for the same item.
                    if(FoundMainData.get(position).Icon != null && !UtilTools.isBlankString(FoundMainData.get(position).GTipID)){
						//从缓存中取出图片
						Bitmap bitmap = mMemoryCache.get(key);
						// A failed decode returns null and is not cached, so it is retried on the
						// next getView for that id.
						if(bitmap == null){
							bitmap= UtilTools.stringtoBitmap(FoundMainData.get(position)
									.Icon);
							if(bitmap != null){
								//添加到缓存中
								mMemoryCache.put(key, bitmap);
							}
						} else {
		
							bitmap = mMemoryCache.get(key);
		
						}
		
						setImageBit(key,hord.found_main_contentIcon,bitmap);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
              
				return view;
			}
			
			
			/**
			 * 加载图片
			 * @param key
			 * @param iv
			 * @param bitmap
			 * @return
			 */
			public Bitmap setImageBit(String key,ImageView iv,Bitmap bitmap){
				
				// Always returns null; after a match the tag is cleared to an empty string, so a
				// second call with the same key on this view does nothing.
				String name = (String) iv.getTag();
				if(key.equals(name)){
					iv.setImageBitmap(bitmap);
					iv.setTag("");
				}
					
				return null;
			}
			
			@Override
			public int getItemViewType(int position) {
				return super.getItemViewType(position);
			}
/**
 * 自定义控件集合
 */
	     static class ViewHord {
			TextView DataName;           //程序名							
			ImageView found_main_contentIcon;    //程序图片	
		}
}
