/*
 * Binds comments to rows showing the commenter's name, update time, text and a round avatar.
 * getView reuses row views through a ViewHord in each row's tag and uses a bitmap already held by
 * the comment when present. Otherwise it starts an ActivitiesAsyncTask that downloads the avatar,
 * crops it to a circle, and applies it only if the row still shows the same icon. refreshData
 * swaps in a new list and redraws.
 */
package com.th.th_kgc_adapter;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbViewUtil;
import com.th.th_entity.CommentEntity;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_utils.BitmapImageWorker;
import com.th.th_kgc_utils.UtilTools;

import java.util.LinkedList;

@SuppressLint("NewApi")
public class Th_ProgramCommentAdapter extends BaseAdapter {

	private AbImageDownloader mAbImageDownloader = null;
	public LinkedList<CommentEntity> Comments;
	public LayoutInflater mInflater;
	private ViewHord hord;
	/**
	 * Static, so each new adapter replaces the cache for all instances; sizeOf weighs entries in
	 * bytes, so a 64 MB heap limit gives 8 MB of bitmaps.
	 */
	public static LruCache<String, Bitmap> mMemoryCache = null;
	public Th_ProgramCommentAdapter(Context context,
			LinkedList<CommentEntity> Comments) {
		this.Comments = Comments;
		mInflater = LayoutInflater.from(context);
		
		// 初始化图片下载器
				mAbImageDownloader = new AbImageDownloader(context);
				mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
				mAbImageDownloader.setErrorImage(R.drawable.image_error);
				mAbImageDownloader.setNoImage(R.drawable.image_no);
				mAbImageDownloader.setType(2);

		// Use 1/8th of the available memory for this memory cache.
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		final int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}

		};
	}

	static class ViewHord {
		ImageView user_head;
		TextView user_name, comment_timer, user_comment;

	}

	@Override
	public int getCount() {
		return Comments.size();
	}

	@Override
	public Object getItem(int position) {
		return Comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.program_reviews_item_layout, null);
			AbViewUtil
					.scaleContentView((RelativeLayout) convertView
							.findViewById(R.id.program_reviews_Re));
			hord = new ViewHord();
			hord.user_head = (ImageView) convertView
					.findViewById(R.id.user_head);
			hord.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			hord.comment_timer = (TextView) convertView
					.findViewById(R.id.comment_timer);
			hord.user_comment = (TextView) convertView
					.findViewById(R.id.user_comment);
			convertView.setTag(hord);
		} else {
			hord = (ViewHord) convertView.getTag();
		}
		// Falls back to the user id when no usable name is set.
		if (UtilTools.isBlankString(Comments.get(position).Username)) {
			hord.user_name.setText(Comments.get(position).Userid);
		} else {
			hord.user_name.setText(Comments.get(position).Username);
		}
		hord.comment_timer.setText(Comments.get(position).Updatetime);
		hord.user_comment.setText(Comments.get(position).Commentcontent);
		String pkValue = Comments.get(position).PKvalue;

		// The avatar view's tag holds the icon name as a string; the task later compares it with
		// the name it was started for, to tell whether the row was recycled.
		hord.user_head.setTag(new StringBuilder(
				String.valueOf(Comments.get(position).Usericon)).toString());
		try {
			String image_url = CommonApi.Test_IP + "EIP.Interface.FileManage/"
					+ Comments.get(position).Usericon;
			// The task's result is not written back to the comment, so a comment without a preset
			// bitmap starts a new download on every bind.
			if (Comments.get(position).bitmap != null) {
				hord.user_head.setImageDrawable(new BitmapDrawable(Comments.get(position).bitmap));
			} else {
				ActivitiesAsyncTask activitiesAsyncTask = new ActivitiesAsyncTask();
				activitiesAsyncTask
						.execute(image_url, hord.user_head, Comments.get(position).Usericon);
			}
		} catch (Exception e) {
			// Any exception while starting the image load is printed, and the row is still
			// returned with its text set.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 对图片进行处理
	 */
	public Bitmap setImageBit(String imageurl, ImageView v, Bitmap bitmap) {
		// Applies bitmap only while the view's tag still equals imageurl, then clears the tag so
		// the same URL won't match again; every path returns null.
		String tag = (String) v.getTag();
		if (imageurl.equals(tag)) {
			if (bitmap != null) {
				v.setImageBitmap(bitmap);
				v.setTag("");
				return null;
			} else {
				return bitmap;
			}
		} else {
			return null;
		}
	}

	// 刷新
	public void refreshData(LinkedList<CommentEntity> Comments) {
		this.Comments = Comments;
		// notifyDataSetChanged makes the list call getView again for visible rows with the new
		// data.
		notifyDataSetChanged();
	}

	class ActivitiesAsyncTask extends AsyncTask<Object, Void, Bitmap> {
		private ImageView v;
		String tag = "";

		@Override
		protected Bitmap doInBackground(Object... params) {
			String url = (String) params[0];
			Bitmap bitmap = BitmapImageWorker.getNetWorkBitmap(url);
			v = (ImageView) params[1];
			tag = (String) params[2];
			
			// A failed download stays null and is not cropped.
			if (bitmap != null) {
				bitmap = UtilTools.createCircleImage(bitmap, 350);				
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Any null result or tag mismatch puts default_head on the view, including when the
			// row has been rebound to another comment.
			if (result != null && v.getTag().equals(tag)) {
				v.setImageBitmap(result);
			}
			else{
				v.setImageResource(R.drawable.default_head);
			}

		}
	}

}
