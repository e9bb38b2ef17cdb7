/*
 * Binds a list of Getgoodstips to rows that show the sale text and a picture, and tapping the
 * picture opens Th_found_end with that item's link and title. getView reuses row views through a
 * ViewHord stored in each row's tag. It asks AsyncImageTask for the picture and, when the image
 * arrives, finds the row again by its position tag. Other download paths are also defined: a raw
 * thread via ImageFetchRunnable, an AsyncTask, a blocking byte-copy decoder, and ExecuteImageRun,
 * which fills the static LRU cache through handler posts.
 */
package com.th.th_kgc_adapter;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.th.th_entity.Getgoodstips;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_remotecontrol.Th_found_end;
import com.th.th_kgc_utils.AsyncImageTask;
import com.th.th_kgc_utils.BitmapImageWorker;
import com.th.th_kgc_utils.UtilTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class Th_FoundtipsAdapter extends BaseAdapter {

	/**
	 * ExecuteImageRun records each tag with its image URL here when it is constructed.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	public Context context;
	public LayoutInflater mInflater;
	public ArrayList<Getgoodstips> FoundMainData;
	/**
	 * Static, so building any adapter replaces the cache seen by all instances; sizeOf weighs
	 * entries in bytes.
	 */
	public static LruCache<String, Bitmap> mMemoryCache = null;
	private ViewHord hord;
	private AsyncImageTask imageTask;
	private ListView listview;
	/**
	 * No message is acted on; the handler is used only through post(), which runs work on the
	 * thread whose Looper it was created on.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	private ExecutorService cachedThreadPool;

	public Th_FoundtipsAdapter(Context context,
			ArrayList<Getgoodstips> foundMainData, ListView listview) {
		System.out.println("下载初始化");
		cachedThreadPool = Executors.newCachedThreadPool();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		FoundMainData = foundMainData;
		this.listview = listview;
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The budget is in bytes: with a 64 MB heap limit the cache may hold 8 MB of bitmaps.
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}

		};
		imageTask = new AsyncImageTask();

	}

	static class ViewHord {
		TextView DataName;
		ImageView found_main_contentIcon;
	}

	@Override
	public int getCount() {
		return FoundMainData.size();
	}

	@Override
	public Object getItem(int position) {
		return FoundMainData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is built fresh for a new row or taken back from a recycled row's tag.
		hord = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.found_item_layout, null);
			AbViewUtil
					.scaleContentView((RelativeLayout) convertView
							.findViewById(R.id.found_item_layout));
			hord = new ViewHord();
			hord.DataName = (TextView) convertView
					.findViewById(R.id.found_main_text);
			hord.found_main_contentIcon = (ImageView) convertView
					.findViewById(R.id.found_main_contentIcon);
			convertView.setTag(hord);
		} else {
			hord = (ViewHord) convertView.getTag();
		}
		hord.DataName.setText(FoundMainData.get(position).Sale_content);

		// Clearing first stops a recycled row from showing the previous item's picture until the
		// new one loads.
		hord.found_main_contentIcon.setImageBitmap(null);
		// The listener is replaced on every bind, so a recycled row opens the item at its current
		// position.
		hord.found_main_contentIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, Th_found_end.class);
				mIntent.putExtra("Sale_link",
						FoundMainData.get(position).Sale_link);
				mIntent.putExtra("found_end_title",
						FoundMainData.get(position).Sale_content);
				context.startActivity(mIntent);
			}
		});
		// the position tag lets the image callback find this row's icon
		hord.found_main_contentIcon.setTag(position);
		imageTask.loadImage(
				position,
				CommonApi.Test_IP + "EIP.Interface.FileManage/"
						+ FoundMainData.get(position).Sale_pic,
				new AsyncImageTask.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							int imageViewTag) {
						// The Integer position tag matches by value; if the row has since been
						// recycled to another position, no view carries that tag and the image is
						// dropped.
						ImageView view = (ImageView) listview
								.findViewWithTag(imageViewTag);
						if (view != null) {
							view.setImageDrawable(imageDrawable);
						}
					}
				});

		return convertView;

	}

	public void returnBitMap(String url,
			final ImageView found_main_contentIcon, final String tag) {
		// Each call starts a new thread that fetches url through ImageFetchRunnable.
		new Thread(new ImageFetchRunnable(this, url)).start();
	}

	/**
	 * Expects params in the order URL, ImageView, tag string; the bitmap is set only if the view's
	 * tag still equals that string, so a row rebound meanwhile keeps its newer content.
	 */
	class ActivitiesAsyncTask extends AsyncTask<Object, Void, Bitmap> {
		private ImageView v;
		String tag = "";

		@Override
		protected Bitmap doInBackground(Object... params) {
			String url = (String) params[0];
			Bitmap bitmap = BitmapImageWorker.getNetWorkBitmap(url);
			v = (ImageView) params[1];
			tag = (String) params[2];
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null && v.getTag().equals(tag)) {
				v.setImageBitmap(result);
			}

		}
	}

	/**
	 * Copies the whole response into memory through 2 KB buffers before decoding; returns null on
	 * an I/O error, and decodeByteArray also yields null when the bytes are not an image.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 2 * 1024);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 2 * 1024);
			copy(in, out);
			out.flush();
			byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[2 * 1024];
		int read;
		// read returns -1 at end of stream, and only the count actually read is written, so a
		// short last chunk adds no stale bytes.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Needs the view's tag to be a String: after a successful download it compares that tag to its
	 * own and, on a match, posts to the handler to store the bitmap in mMemoryCache under the tag
	 * and show it.
	 */
	public class ExecuteImageRun implements Runnable {
		String tag = "";
		String ImageUrl = "";
		private AsyncImageTask imageTask;
		private ImageView v;

		public ExecuteImageRun(String url, ImageView icon, String tag) {
			v = icon;
			this.tag = tag;
			ImageUrl = url;
			imageTask = new AsyncImageTask();
			map.put(tag, ImageUrl);
		}

		@Override
		public void run() {
			if (UtilTools.hasNetwork(context)) {
				final Bitmap bitmap = BitmapImageWorker.getNetWorkBitmap(ImageUrl);
				String v_tag = (String) v.getTag();
				System.out.println("下载完毕" + tag + bitmap + v_tag);
				if (bitmap != null && v_tag.equals(tag)) {
					handler.post(new Runnable() {
						public void run() {
							System.out.println("下载完毕进入复制" + tag
									+ String.valueOf(bitmap));
							mMemoryCache.put(tag, bitmap);
							v.setImageBitmap(bitmap);

						}
					});
				}
			}
		}

	}
}
