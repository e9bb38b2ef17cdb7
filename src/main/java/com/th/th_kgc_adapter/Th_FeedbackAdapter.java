/*
 * Renders a feedback conversation as a chat list and picks one of two row layouts per message. A
 * message whose UID equals its Create_UID is drawn as the user's own message, with an avatar read
 * from a PNG named after the adapter's userid, or a default head image when that file is absent.
 * Any other message uses the reply layout, and both layouts show CSReplyContent. refreshData swaps
 * in a new list and triggers a redraw.
 */
package com.th.th_kgc_adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.th.th_entity.Feedback;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_utils.UtilTools;

import java.io.File;
import java.util.LinkedList;

public class Th_FeedbackAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public LinkedList<Feedback>list;
	public String userid;
	public Th_FeedbackAdapter(Context context,LinkedList<Feedback>list,String userid) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.userid  = userid;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
// convertView is ignored and each call inflates a fresh row, so a row built for one layout is
// never refilled as the other.
View view = null;
		
		Feedback feedbackinfo = list.get(position);
		String UID = feedbackinfo.UID;
		String CID = feedbackinfo.Create_UID;
		String content = feedbackinfo.CSReplyContent;

		
		// Throws NullPointerException when the message's UID is null; a null Create_UID just
		// yields false and picks the reply layout.
		boolean right = list.get(position).UID.equals(list.get(position).Create_UID);//判断是发送者一方还是用户
		Log.i("i",right+"");
		if(!right){//客服一方
			view = inflater.inflate(R.layout.th_feedback_from, null);
			TextView chat_from_content = (TextView) view.findViewById(R.id.chat_from_content);
			chat_from_content.setText(list.get(position).CSReplyContent);
		}else{
			view = inflater.inflate(R.layout.th_feedback_send, null);
			ImageView chat_send_icon = (ImageView) view.findViewById(R.id.chat_send_icon);
			// The avatar file depends only on the constructor's userid, so every sent row shows
			// the same picture.
			File f = new File(
					"/data/data/com.th.th_kgc_remotecontrol/touxiang/" + userid + ".png");
			boolean exists = f.exists();
			if (exists) {
				Bitmap beforeBitmap = UtilTools
						.getLoacal("/data/data/com.th.th_kgc_remotecontrol/touxiang/"
								+ userid + ".png");
				Bitmap bitmap = UtilTools
						.createCircleImage(beforeBitmap, 350);
		 
				BitmapDrawable drawable = null;
				// If building the drawable fails, the error is logged and the icon keeps the
				// layout's own image.
				try {
					drawable = new BitmapDrawable(bitmap);
					chat_send_icon.setImageDrawable(drawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				chat_send_icon.setImageResource(R.drawable.default_head);
			}
			
			
			TextView chat_send_content = (TextView) view.findViewById(R.id.chat_send_content);
			chat_send_content.setText(list.get(position).CSReplyContent);
		}
		return view;
	}
	
	public void refreshData(LinkedList<Feedback>list){
		this.list = list;
		this.notifyDataSetChanged();
	}

}
