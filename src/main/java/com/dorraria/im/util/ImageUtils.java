/*
 * Maps remote and local image names into one cache directory, decodes images scaled down, and
 * downloads a URL to a file with optional progress. The directory is PApplication's external image
 * cache path when set, otherwise the app's cache dir.
 */
package com.dorraria.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;

import com.dorraria.te.PApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 聊天图片的本地路径、解码与下载
 */
public class ImageUtils {

	/** 远程图片下载后的本地路径 */
	public static String getImagePath(String remoteUrl) {
		// Keeps only the last path segment, so a remote path ending in "/chat/abc" maps to dir +
		// "abc".
		return getImageDir() + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
	}

	/** 本地图片对应的缩略图路径 */
	public static String getThumbnailImagePath(String localPath) {
		// Same file name with "th" in front, so "/x/abc.jpg" gives dir + "thabc.jpg".
		return getImageDir() + "th" + localPath.substring(localPath.lastIndexOf("/") + 1);
	}

	// 没有外部存储时 sdCardImageCachePath 为 null，改用应用的缓存目录
	private static String getImageDir() {
		PApplication app = PApplication.application;
		return app.sdCardImageCachePath != null ? app.sdCardImageCachePath : app.getCacheDir().getAbsolutePath() + "/";
	}

	/** 按最长边不超过约 maxSize 像素缩小解码 */
	public static Bitmap decodeScaledBitmap(String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Integer ratio of the longest side to maxSize: 4000x3000 with maxSize 1920 gives 2 and a
		// 2000x1500 bitmap. An unreadable file leaves both sizes at -1, so the sample is 1 and the
		// second decode returns null.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / maxSize);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 下载文件到 localPath（在后台线程调用），progressBar 可为 null
	 * @return 是否成功
	 */
	public static boolean download(String remoteUrl, String localPath, String secret, ProgressBar progressBar) {
		File file = new File(localPath);
		try {
			URLConnection conn = new URL(remoteUrl).openConnection();
			if (secret != null) {
				conn.setRequestProperty("share-secret", secret);
			}
			// getContentLength is -1 when the server sends no length, so progress is set only when
			// total > 0.
			long total = conn.getContentLength(), done = 0;
			InputStream in = conn.getInputStream();
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (progressBar != null && total > 0) {
					// Percentage, so 4096 of 8192 bytes gives 50; done is a long, so done * 100
					// stays in range.
					progressBar.setProgress((int) (done * 100 / total));
				}
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is removed so that its existence is not taken for a finished
			// download.
			file.delete();
			return false;
		}
	}
}
