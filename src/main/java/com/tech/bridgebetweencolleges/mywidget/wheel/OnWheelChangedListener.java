package com.tech.bridgebetweencolleges.mywidget.wheel;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {

	/**
	 * 当前项从oldValue变为newValue时回调
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
