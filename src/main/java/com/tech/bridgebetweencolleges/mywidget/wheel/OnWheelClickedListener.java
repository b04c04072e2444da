package com.tech.bridgebetweencolleges.mywidget.wheel;

/**
 * 滚轮某一项被点击的监听
 */
public interface OnWheelClickedListener {

	/**
	 * itemIndex是被点击项在适配器中的下标
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
