/*
 * Downloads an APK from a URL into the external cache dir on a worker thread, while a
 * non-cancelable horizontal progress dialog tracks it. On the main thread it then dismisses the
 * dialog and launches the package installer, or shows a failure toast.
 */
package com.dorraria.te.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lorletec.jfk.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版APK（显示进度）并调起安装
 */
public class UpdateUtils {

	private Context context;
	private String apkUrl;

	public UpdateUtils(Context context, String apkUrl) {
		this.context = context;
		this.apkUrl = apkUrl;
	}

	/**
	 * ctx hosts the dialog, while the stored context supplies the cache dir and starts the
	 * installer.
	 */
	public void showDownloadDialog(Context ctx) {
		final ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("正在下载新版本");
		dialog.setCancelable(false);
		dialog.show();
		final File apk = new File(context.getExternalCacheDir(), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// This is -1 when the length is unknown, which leaves the progress at 0.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int n, count = 0;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						if (total > 0) {
							// count * 100L is computed as a long; for 30,000,000 bytes, times 100
							// would overflow an int.
							dialog.setProgress((int) (count * 100L / total));
						}
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				// Posted to the main looper so the dialog is dismissed and the result handled on
				// the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (done) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK lets a non-activity context start the installer.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							ToastUtil.showShort(context, "下载失败");
						}
					}
				});
			}
		}).start();
	}
}
