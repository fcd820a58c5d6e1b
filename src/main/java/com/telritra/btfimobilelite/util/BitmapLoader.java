/*
 * Reads the image at the Uri twice through the ContentResolver. The first pass uses
 * inJustDecodeBounds to learn the size without allocating pixels, and the second decodes it with
 * the sample size chosen from that size.
 */
package com.telritra.btfimobilelite.util;

import java.io.InputStream;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapLoader 
{
	// decodes the image scaled down by a power of 2 to fit width x height; null on failure
	public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int width, int height)
	{
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int sampleSize = 1;
			// Doubles the sample while one more halving still leaves either side at or above the
			// target. Example: 4000x3000 for 1000x1000 goes 1, 2, 4 and stops, since 4000/8 = 500
			// and 3000/8 = 375 are both below 1000, giving 1000x750. A width or height of 0 or
			// less keeps the sample at 1.
			while (width > 0 && height > 0
					&& (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height)) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Logger.error("BitmapLoader", "<func: loadBitmap> failed: " + e.getMessage());
			return null;
		}
	}
}
