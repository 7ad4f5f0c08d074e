/*
 * Downloads the file of a chat file message to its local path on a worker thread, with a
 * horizontal progress bar as the whole layout. It then opens the file, or shows a failure toast,
 * and finishes either way.
 */
package com.dorraria.im;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.easemob.chat.NormalFileMessageBody;
import com.easemob.util.FileUtils;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.im.util.ImageUtils;
import com.dorraria.te.ui.BaseActivity;

import java.io.File;

/**
 * 下载聊天中的文件（"msgbody"）到其本地路径并打开
 */
public class ShowNormalFileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bar runs from 0 to 100, matching the percentage that ImageUtils.download sets.
		final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		setContentView(progressBar);
		final NormalFileMessageBody fileBody = getIntent().getParcelableExtra("msgbody");
		final File file = new File(fileBody.getLocalUrl());
		new Thread() {
			@Override
			public void run() {
				final boolean success = ImageUtils.download(fileBody.getRemoteUrl(), file.getAbsolutePath(), fileBody.getSecret(), progressBar);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							FileUtils.openFile(file, ShowNormalFileActivity.this);
						} else {
							ToastUtil.showShort(ShowNormalFileActivity.this, "文件下载失败");
						}
						// Finishes on both outcomes, so the screen lasts only as long as the
						// download.
						finish();
					}
				});
			}
		}.start();
	}
}
