/*
 * Shows one chat image full screen on a black ImageView that closes on tap or back. A local "uri"
 * is decoded straight away. Otherwise the "remotepath" file is downloaded on a worker thread
 * behind the shared loading dialog and shown once it arrives.
 */
package com.dorraria.im;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.im.util.ImageUtils;
import com.dorraria.te.R;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.DialogUtils;

/**
 * 全屏查看聊天图片：本地图片由 "uri" 给出，否则从 "remotepath"（带 "secret"）下载后显示；点击关闭
 */
public class ShowBigImageActivity extends BaseActivity {
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		// Placeholder shown until a picture is decoded; it stays if the download fails.
		image.setImageResource(R.drawable.default_image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
		Uri uri = getIntent().getParcelableExtra("uri");
		final String remotePath = getIntent().getStringExtra("remotepath");
		if (uri != null) {
			showImage(uri.getPath());
		} else if (remotePath != null) {
			final String secret = getIntent().getStringExtra("secret");
			final String localPath = ImageUtils.getImagePath(remotePath);
			DialogUtils.create(this);
			new Thread() {
				@Override
				public void run() {
					final boolean success = ImageUtils.download(remotePath, localPath, secret, null);
					// The dialog and view updates return to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.dismiss();
							if (success) {
								showImage(localPath);
							} else {
								ToastUtil.showShort(ShowBigImageActivity.this, "图片下载失败");
							}
						}
					});
				}
			}.start();
		}
	}

	private void showImage(String path) {
		// Decodes against the longer screen side, so 1080x1920 gives 1920 and the image stays no
		// larger than about the screen's longer side.
		int size = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		image.setImageBitmap(ImageUtils.decodeScaledBitmap(path, size));
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
