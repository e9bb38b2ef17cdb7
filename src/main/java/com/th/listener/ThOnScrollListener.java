/*
 * Callbacks for horizontal scroll offset, reaching either edge, and scrolling stopping.
 */
package com.th.listener;

public interface ThOnScrollListener {
	
	public void onScroll(int scrollX);
	
	public void onScrollToRight();
	
	public void onScrollToLeft();
	
	public void onScrollStoped();
}
