/*
 * Loads bitmaps at reduced size. createBitmap first reads only the file's dimensions, then decodes
 * with a power-of-two sample size that keeps the image at least as large as requested. resize
 * scales an in-memory bitmap to fit inside a box with its aspect ratio kept, and recycles the
 * source bitmap when a new one is produced.
 */
package travel.itours.miyoshi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtil {

	//画像のリサイズ
	public static Bitmap createBitmap(final String pathName,
			final int requestWidth, final int requestHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// If either side is already smaller than requested, the file is decoded at full size.
		if (options.outWidth < requestWidth || options.outHeight < requestHeight) {
			return (BitmapFactory.decodeFile(pathName));
		}

		int imageSize;
		int requestSize;
		// The axis with the larger ratio needs the least shrinking, so it limits the sample size.
		if ((float) requestWidth / options.outWidth > (float) requestHeight / options.outHeight) {
			imageSize = options.outWidth;
			requestSize = requestWidth;
		} else {
			imageSize = options.outHeight;
			requestSize = requestHeight;
		}

		//要求サイズを下回らない最大の2の累乗で間引く
		int ssize = 1;
		// With imageSize 1000 and requestSize 300, ssize goes 2 (500) then 4 (250), and the loop
		// stops. Halving then gives 2, so the decoded size of 500 stays above 300.
		for (int size = imageSize; size > requestSize; size = imageSize / ssize) {
			ssize *= 2;
		}
		if (ssize != 1) {
			ssize = ssize / 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = ssize;
		return (BitmapFactory.decodeFile(pathName, options));

	}

	public static Bitmap resize(Bitmap image, int width, int height) {
		if (image == null) {
			return null;
		}

		int prevWidth = image.getWidth();
		int prevHeight = image.getHeight();

		// The bitmap is returned unchanged only when both sides are below the box.
		if(prevWidth < width && prevHeight < height){
			return image;
		}

		float scaleX = (float)width/prevWidth;
		float scaleY = (float)height/prevHeight;
		// An 800x600 image into 400x400 gives scales 0.5 and 0.667, so 0.5 is used and the result
		// is 400x300.
		float scale = (scaleX < scaleY)? scaleX : scaleY;	//縦横どちらかに合わせる

		Matrix mat = new Matrix();
		mat.postScale(scale, scale);

		Bitmap resize = Bitmap.createBitmap(image, 0, 0, prevWidth, prevHeight,
				mat, false);
		// At scale 1 the framework hands back the source itself, which must stay usable.
		if (resize != image) image.recycle();
		return resize;
	}


}
