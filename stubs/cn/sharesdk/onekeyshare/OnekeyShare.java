// Stand-in for ShareSDK onekeyshare: the share dialog. No platform is reachable, so show reports that nothing was shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {
	public void setTheme(OnekeyShareTheme theme) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setText(String text) {
	}

	public void setUrl(String url) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
	}

	public void setDialogMode() {
	}

	public void show(Context context) {
		Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
	}
}
