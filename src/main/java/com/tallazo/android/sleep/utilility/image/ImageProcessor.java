package com.tallazo.android.sleep.utilility.image;

import android.graphics.Bitmap;

/**
 * One transformation step that turns a source bitmap into a result.
 */
public interface ImageProcessor {
	
	/**
	 * Process the source bitmap and return a resulting bitmap.
	 * 
	 * @return the resulting bitmap
	 */
	Bitmap processImage(Bitmap src);
}
