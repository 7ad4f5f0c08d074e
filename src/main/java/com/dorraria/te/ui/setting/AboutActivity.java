/*
 * Shows the about page in a web view: onCreate sets the layout, makes the title-bar back button
 * visible, passes the title view to initWebView, then loads the about URL with the default request
 * parameters.
 */
package com.dorraria.te.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorletec.jfk.annotation.JUIView;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.ui.BaseWebviewActivity;

public class AboutActivity extends BaseWebviewActivity {
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button back;
	@JUIView(id = R.id.titlebar_title_tv, onClickListener = true)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		back.setVisibility(View.VISIBLE);
		initWebView(title);
		// The page address comes from Conf.Url and the query parameters from HttpCore, so this
		// screen builds no parameters of its own.
		loadUrl(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_ABOUT),
				HttpCore.getDefaultParam(this));
	}

	@Override
	public void viewOnClickListener(View v) {
		// The back button and the system back key both simply finish the screen.
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
