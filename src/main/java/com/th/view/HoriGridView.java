/*
 * A LinearLayout that inflates a GridView inside a HorizontalScrollView and lays all adapter items
 * out in one scrolling row. On the first pre-draw it takes a quarter of its measured width as the
 * item width. notifyDataSetChanged then sizes the grid to the item count times that width and sets
 * one column per item. setAdapter must be called before notifyDataSetChanged, which reads the
 * adapter without a null check.
 */
package com.th.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ab.util.AbViewUtil;
import com.th.th_kgc_remotecontrol.R;

public class HoriGridView extends LinearLayout {
	private GridView gridView;
	private HorizontalScrollView scrollView;
	private AbsAdapter adapter;
	private int itemW = 0;
	/**
	 * Never changed from 0 in this class, so items have no gaps and the grid width is simply
	 * count*itemW.
	 */
	private int itemSpac = 0;
	private boolean isFirstMeasurement = true;
	private View curView;
	private Context context;
	public HoriGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		curView = inflater.inflate(R.layout.mk_hgridview, this);
		AbViewUtil.scaleContentView((RelativeLayout)findViewById(R.id.grid_re));
		findViewByid();
		setListener();
	}
	public AdapterView.OnItemClickListener onItemClickListener;
	public  interface OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
	public void findViewByid(){
		gridView = (GridView)curView.findViewById(R.id.mGridView);
		scrollView = (HorizontalScrollView)curView.findViewById(R.id.mScrollView);
		ViewTreeObserver vto = curView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				if (isFirstMeasurement) {
					isFirstMeasurement = false;
					// Example: a measured width of 1080 gives itemW 270, so four items are visible
					// and the rest scroll.
					itemW = curView.getMeasuredWidth() / 4;
				}
				// Returning true lets drawing continue. The listener stays registered but acts
				// only on the first pass.
				return true;
			}
		});
	}
	public void setAdapter(AbsAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter != null)
			gridView.setAdapter(this.adapter);
	}
	public void setListener(){
		
	}
	/**
	 * If this runs before the first pre-draw, itemW is still 0 and the grid gets zero width.
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adapter.getCount()
				* (itemW + 4 * itemSpac), FrameLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemW);
		gridView.setHorizontalSpacing(itemSpac);
		gridView.setVerticalSpacing(itemSpac);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// Making the column count equal to the item count puts everything in one row.
		gridView.setNumColumns(adapter.getCount());
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {  
        onItemClickListener = listener;  
    }
}
