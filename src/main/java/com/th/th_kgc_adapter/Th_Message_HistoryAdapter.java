/*
 * Shows message history rows with title, content and a date that shrinks to the time alone for
 * messages from today. A row whose message has a link shows a link icon and opens
 * Th_MessageWebViewActivty with that link when tapped. Other rows hide the icon and drop the click
 * listener. Row views are reused through a ViewHord kept in each row's tag.
 */
package com.th.th_kgc_adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.th.th_entity.MessageEntiy;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_remotecontrol.Th_MessageWebViewActivty;
import com.th.th_kgc_utils.UtilTools;

import java.util.Date;
import java.util.List;

public class Th_Message_HistoryAdapter extends BaseAdapter {
	private Context context;
	private List<MessageEntiy> messages;
	private LayoutInflater mInflater;
	private ViewHord hord;
	
	public Th_Message_HistoryAdapter(Context context,List<MessageEntiy> messages) {
		this.messages = messages;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		hord = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.th_message_adapter_layout,null);
			AbViewUtil
					.scaleContentView((RelativeLayout) convertView.findViewById(R.id.message_adRe));
			hord = new ViewHord();
			hord.message_title = (TextView) convertView.findViewById(R.id.message_title);
			hord.message_content = (TextView) convertView.findViewById(R.id.message_content);
			hord.message_date = (TextView) convertView.findViewById(R.id.message_date);
			hord.re = (RelativeLayout) convertView.findViewById(R.id.message_adRe);
			hord.message_link_iv = (ImageView) convertView.findViewById(R.id.message_link_iv);
			convertView.setTag(hord);
		} else {
			hord = (ViewHord) convertView.getTag();
		}
		String time = messages.get(position).TipDateTime;
		// TipDateTime is expected as a date and a time separated by one space, with the date in
		// yyyy-MM-dd form; times[1] exists only if that space is present.
		String[] times = time.split(" ");
		String datePart = times[0];
		long messageDay = UtilTools.stringToLong(datePart, "yyyy-MM-dd");
		// Today's date goes through the same yyyy-MM-dd pattern so it can be compared with
		// messageDay as a long.
		Date date = UtilTools.longToDate(System.currentTimeMillis(), "yyyy-MM-dd");
		long today = UtilTools.dateToLong(date);
		hord.message_title.setText(messages.get(position).MesgTitle);
		hord.message_content.setText(messages.get(position).MesgContent);
		// messages from today show only the time of day
		if(messageDay == today){
			hord.message_date.setText(times[1]);
		}else{
			hord.message_date.setText(messages.get(position).TipDateTime);
		}
		if (!UtilTools.isBlankString(messages.get(position).MesgLink)) {
			hord.message_link_iv.setVisibility(View.VISIBLE);
			hord.message_link_iv.setTag(messages.get(position).MesgID);
			hord.re.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Th_MessageWebViewActivty.class);
					// The link travels under the extra key "message_like"; the opened activity has
					// to read that exact key.
					intent.putExtra("message_like",messages.get(position).MesgLink);
					context.startActivity(intent);
					System.out.println("点我了"+messages.get(position).MesgLink);
				}
			});
		}else{
			hord.message_link_iv.setVisibility(View.GONE);
			// Removing the listener matters because a recycled row may still carry the click
			// handler of an earlier linked message.
			hord.re.setOnClickListener(null);
		}
		
		return convertView;
	}

	class ViewHord {
		public TextView message_title;
		public TextView message_content;
		public TextView message_date;
		public RelativeLayout re;
		public ImageView message_link_iv;
	}
}
