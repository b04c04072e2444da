/*
 * Supplies a wheel picker with one row per integer from minValue to maxValue inclusive, plus blank
 * padding rows. Both getItem and getEmptyItem go through textView, which reuses a recycled
 * TextView or builds a styled one, so real and blank rows share one look and height. Registered
 * observers are only stored and removed here.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 数字滚轮适配器：第i项显示 min+i，按format格式化（如"%02d"）
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private String format;
	private List<DataSetObserver> observers = new LinkedList<DataSetObserver>();

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Inclusive count: min 1 and max 12 give 12 rows, and equal bounds give one row.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index returns null instead of throwing, so callers must handle a null
		// view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		TextView tv = textView(convertView);
		// With format "%02d", min 0 and index 4 show "04"; a null format falls back to plain
		// decimal, and String.format uses the default locale.
		tv.setText(format != null ? String.format(format, value) : Integer.toString(value));
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A blank row of the same height keeps the spacing around the first and last items.
		TextView tv = textView(convertView);
		tv.setText("");
		return tv;
	}

	/**
	 * A recycled view is reused only if it is a TextView, and it keeps its earlier styling while
	 * only its text changes.
	 */
	private TextView textView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView tv = new TextView(context);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setLines(1);
		// Converts 8dp to pixels for the screen density and uses it as the top and bottom padding.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		tv.setPadding(0, pad, 0, pad);
		return tv;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

}
