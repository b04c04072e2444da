/*
 * Brackets one WheelView scroll: started once before moving, finished once after it settles.
 */
package com.tech.bridgebetweencolleges.mywidget.wheel;

/**
 * 滚轮开始、结束滚动的监听
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
