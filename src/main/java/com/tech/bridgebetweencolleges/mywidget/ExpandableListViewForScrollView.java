/*
 * Makes an ExpandableListView report the full height of all its rows, so an enclosing ScrollView
 * does the scrolling instead.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在ScrollView中的ExpandableListView：测量时展开全部分组和子项，不再自己滚动
 */
public class ExpandableListViewForScrollView extends ExpandableListView {

	public ExpandableListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size makes the list measure every row
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// A measure spec keeps its size in the low 30 bits, so MAX_VALUE >> 2 is the largest size
		// that leaves the mode bits intact.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
