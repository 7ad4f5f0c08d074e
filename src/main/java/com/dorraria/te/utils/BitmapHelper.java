/*
 * Reads EXIF rotation, decodes images with a sample size and rotation, renders a region of a view
 * to a bitmap, and saves bitmaps as JPEG files. The two setRotate overloads chain: the width-based
 * one only picks a power-of-two sample size and passes it on.
 */
package com.dorraria.te.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片旋转、截取与保存
 */
public class BitmapHelper {

	private BitmapHelper() {
	}

	/** 照片EXIF中的方向，返回需旋转的角度 */
	public static int getOrientation(String path) {
		try {
			// Missing or other orientation values, such as flips, fall through to 0, as do read
			// errors.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 读取图片并旋转；scale为true时按2的幂缩小到不小于width的宽度 */
	public static Bitmap setRotate(String path, int degrees, int width, boolean scale) {
		int sampleSize = 1;
		if (scale) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Doubles while the next halving still leaves at least width pixels. With outWidth
			// 4000 and width 1000 the size goes 1, 2, then 4, and stops because 4000/8 = 500 <
			// 1000.
			while (options.outWidth / (sampleSize * 2) >= width) {
				sampleSize *= 2;
			}
		}
		return setRotate(path, degrees, sampleSize);
	}

	/** 按采样率读取图片并旋转degrees度 */
	public static Bitmap setRotate(String path, int degrees, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A failed decode returns null; zero degrees returns the decoded bitmap without making a
		// rotated copy.
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotates the whole bitmap into a new filtered one; 90 or 270 degrees swaps width and
		// height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 把view中(x, y)起宽w高h的区域画成图片 */
	public static Bitmap viewToBitmap2(View view, float x, float y, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by (-x, -y) puts the region's corner at the bitmap origin; anything outside w
		// by h is clipped.
		canvas.translate(-x, -y);
		view.draw(canvas);
		return bitmap;
	}

	/** 以JPEG保存到dir目录，返回文件路径 */
	public static String saveBitmap2file(Bitmap bitmap, File dir) {
		dir.mkdirs();
		// The file name is the current time in milliseconds plus ".jpg", written at JPEG quality
		// 100.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
}
