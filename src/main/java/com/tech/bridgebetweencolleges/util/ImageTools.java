package com.tech.bridgebetweencolleges.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageTools {

	/** A new bitmap of the given size (at least 1x1) holding the scaled picture; the source is left alone. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
