/*
 * A ListView with a pull-to-refresh header driven by four states: DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING. onTouchEvent records the start y once the list is at its top
 * and turns the drag into header padding and a state. On release it either enters REFRESHING and
 * calls the listener, or collapses the header. changeHeadView maps each state to the header's
 * text, progress visibility and padding. The header stays open until onRefreshComplete is called.
 */
package com.th.th_kgc_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：在列表顶部下拉并松开后显示“正在刷新”并回调OnRefresh()，
 * 数据加载完后调用onRefreshComplete()收起头部
 */
public class RefreshListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headText;
	/**
	 * Measured once in init; the header is hidden by a top padding of -headHeight.
	 */
	private int headHeight;
	private int state = DONE;
	private float startY;
	/**
	 * True while the current gesture started at, or has reached, the top of the list and so may
	 * drive the header.
	 */
	private boolean isRecord = false;
	private IOnRefreshListener onRefreshListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headText = new TextView(context);
		headText.setPadding(20, 30, 20, 30);
		headView.addView(headProgress);
		headView.addView(headText);
		// measure(0, 0) passes unspecified specs, giving the natural height of the progress bar
		// plus the padded text.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// The header is added with no data and cannot be selected; changeHeadView then hides it
		// for the DONE state.
		addHeaderView(headView, null, false);
		changeHeadView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecord = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that starts mid-list begins recording once the list scrolls back to the top,
			// so the pull is measured from that point.
			if (!isRecord && getFirstVisiblePosition() == 0) {
				isRecord = true;
				startY = ev.getY();
			}
			if (isRecord && state != REFRESHING) {
				// 头部随手指下拉一半的距离
				float offset = (ev.getY() - startY) / 2;
				if (offset > 0) {
					state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headView.setPadding(0, (int) offset - headHeight, 0, 0);
					changeHeadView();
					// setSelection(0) pins the list to the top, and returning true keeps the list
					// from scrolling while the header is pulled.
					setSelection(0);
					return true;
				} else if (state != DONE) {
					state = DONE;
					changeHeadView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the header height refreshes, and a shorter pull collapses; a
			// release during REFRESHING leaves the header open.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeadView();
				if (onRefreshListener != null) {
					onRefreshListener.OnRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeadView();
			}
			isRecord = false;
			break;
		}
		// All events except those consumed by the pull branch also reach the normal ListView
		// handling.
		return super.onTouchEvent(ev);
	}

	private void changeHeadView() {
		switch (state) {
		case PULL_TO_REFRESH:
			headProgress.setVisibility(GONE);
			headText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headProgress.setVisibility(GONE);
			headText.setText("松开刷新");
			break;
		case REFRESHING:
			headProgress.setVisibility(VISIBLE);
			headText.setText("正在刷新...");
			// REFRESHING holds the header fully open at zero padding, whatever padding the drag
			// left.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			headProgress.setVisibility(GONE);
			headText.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	public void setOnRefreshListener(IOnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeadView();
	}

	public interface IOnRefreshListener {
		public void OnRefresh();
	}
}
