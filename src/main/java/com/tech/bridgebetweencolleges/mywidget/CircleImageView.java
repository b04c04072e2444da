/*
 * Clips everything an ImageView draws, background included, to the largest circle centred in its
 * bounds: onSizeChanged rebuilds the circular path for each new size, and draw clips the canvas to
 * it.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片和背景都裁成内切圆
 */
public class CircleImageView extends ImageView {

	/* 裁剪路径 */
	private final Path clipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		// Radius is half the shorter side, e.g. a 200x100 view gets a 50px circle centred at (100,
		// 50).
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// draw() also paints the background, so a default avatar set as background is round too
		int count = canvas.save();
		if (!clipPath.isEmpty()) {
			canvas.clipPath(clipPath);
		}
		super.draw(canvas);
		canvas.restoreToCount(count);
	}
}
