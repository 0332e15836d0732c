/*
 * Draws the source once, through a rounded-rectangle shape, onto a new transparent bitmap; the
 * source is only read and never changed.
 */
package com.tallazo.android.sleep.utilility.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Masks an image with a rounded rectangle: the result is a new bitmap of the same size whose
 * corners are rounded to the given radius (in pixels) and transparent outside. It keeps no state
 * between calls, so one instance can be shared by many views and worker threads.
 */
public class MaskImageProcessor implements ImageProcessor {

	private final float radius;

	public MaskImageProcessor(float radius) {
		this.radius = radius;
	}

	public Bitmap processImage(Bitmap src) {
		// ARGB_8888 has an alpha channel, so the pixels the shape does not cover stay fully
		// transparent.
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		// The source is painted through the rounded rectangle, so only its inside is drawn.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rectangle is exactly the bitmap's size, so CLAMP never has to stretch edge pixels,
		// and each source pixel lands at its own position.
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Anti-aliasing softens the curved edges; a radius of 0 gives a plain square copy.
		canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);

		return result;
	}
}
