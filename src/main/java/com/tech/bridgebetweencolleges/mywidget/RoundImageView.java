/*
 * Clips an ImageView, background included, to a rounded rectangle of 6 dp radius, since the clip
 * is applied around the whole draw. The path is rebuilt whenever the view's size changes and is
 * used in draw.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片和背景都裁成圆角矩形
 */
public class RoundImageView extends ImageView {

	/* 圆角半径(dp) */
	private static final float RADIUS_DP = 6f;

	/* 裁剪路径 */
	private final Path clipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For example at density 2 the radius is 12 px.
		float r = RADIUS_DP * getResources().getDisplayMetrics().density;
		clipPath.reset();
		clipPath.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		int count = canvas.save();
		// Until the first size change the path is empty and the view draws without clipping.
		if (!clipPath.isEmpty()) {
			canvas.clipPath(clipPath);
		}
		super.draw(canvas);
		// Restoring to the saved count keeps the clip from reaching anything drawn after this
		// view.
		canvas.restoreToCount(count);
	}
}
