/*
 * Decodes a chat image thumbnail off the UI thread, preferring the thumbnail file and falling back
 * to the local full-size image, then caches and shows it.
 */
package com.dorraria.im.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dorraria.im.util.ImageCache;
import com.dorraria.im.util.ImageUtils;

import java.io.File;

/**
 * 加载聊天图片缩略图。参数依次为：缩略图路径、本地原图路径、远程目录、ChatType、ImageView、Activity、EMMessage；
 * 点击查看大图由适配器设置
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	/**
	 * Target for the longest side in pixels, passed to decodeScaledBitmap.
	 */
	private static final int THUMBNAIL_SIZE = 160;
	private String thumbnailPath;
	private ImageView iv;

	@Override
	protected Bitmap doInBackground(Object... args) {
		thumbnailPath = (String) args[0];
		String localFullSizePath = (String) args[1];
		iv = (ImageView) args[4];
		if (new File(thumbnailPath).exists()) {
			return ImageUtils.decodeScaledBitmap(thumbnailPath, THUMBNAIL_SIZE);
		} else if (new File(localFullSizePath).exists()) {
			return ImageUtils.decodeScaledBitmap(localFullSizePath, THUMBNAIL_SIZE);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			// Cached under the thumbnail path even when decoded from the full-size file. A null
			// result leaves both the view and the cache unchanged.
			ImageCache.getInstance().put(thumbnailPath, bitmap);
			iv.setImageBitmap(bitmap);
		}
	}
}
