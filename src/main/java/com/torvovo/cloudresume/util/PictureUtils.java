/*
 * Prepares photos for upload and display. It decodes a file downsampled by powers of two, shrinks
 * a bitmap until its full-quality JPEG size is near a kilobyte limit, and reads the EXIF
 * orientation so a bitmap can be rotated upright. Each method works only from its arguments and
 * keeps no state.
 */
package com.torvovo.cloudresume.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 图片压缩与旋转
 */
public class PictureUtils {

	/** 按尺寸压缩：读取图片，使长边不超过maxPx */
	public static Bitmap compressImage(String path, int maxPx) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions, and no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles until the long side fits. For example, 4000 px with maxPx 1000
		// stops at 4, giving 1000 px, while 4001 px goes on to 8, giving 500 px.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxPx) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A null result means the file could not be decoded, and it is reported as an IOException.
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}

	/** 按大小压缩：图片(JPEG)超过maxKB时按比例缩小 */
	public static Bitmap imageZoom(Bitmap bitmap, double maxKB) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The size is measured on a quality-100 JPEG encoding, which is thrown away afterwards.
		double kb = baos.toByteArray().length / 1024.0;
		if (kb > maxKB) {
			// File size grows roughly with pixel area, so each side is divided by the square root
			// of the ratio. For example, 400 KB against maxKB 100 gives scale 2, which halves both
			// sides. Only one pass is made, and the new size is not measured again.
			double scale = Math.sqrt(kb / maxKB);
			// Each side is kept at least 1 px, because createScaledBitmap rejects zero sizes.
			int width = Math.max(1, (int) (bitmap.getWidth() / scale));
			int height = Math.max(1, (int) (bitmap.getHeight() / scale));
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/** 照片的旋转角度(EXIF) */
	public static int getImageOrientation(String path) throws IOException {
		ExifInterface exif = new ExifInterface(path);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// Only the pure rotation values map to angles. Mirrored orientations and a missing tag
		// give 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/** 旋转图片 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// An angle of zero returns the same instance. Any other angle returns a new bitmap and
		// leaves the original unrecycled.
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
