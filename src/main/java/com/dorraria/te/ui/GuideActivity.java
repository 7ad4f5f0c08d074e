/*
 * Shows the guide layout until its start button is tapped, records that, and moves on to
 * SceneActivity. Once the guide is recorded as finished, it is skipped entirely.
 */
package com.dorraria.te.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.annotation.JWindowView;
import com.dorraria.te.R;
import com.dorraria.te.sharedpreferences.SPManage;

/**
 * 引导页：每个版本显示一次，结束后进入SceneActivity（登录或主页）
 */
@JWindowView(noTitle = true)
public class GuideActivity extends BaseActivity {

	@JUIView(id = R.id.guide_start, onClickListener = true)
	private Button start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before setContentView so returning users never see the layout; the return keeps
		// the layout from being set on a finishing activity.
		if (SPManage.getGuideIsFinish(this)) {
			goOn();
			return;
		}
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void viewOnClickListener(View v) {
		// Start is the only view registered for clicks, so any click here marks the guide as done.
		SPManage.setGuideIsFinish(this);
		goOn();
	}

	private void goOn() {
		startActivity(new Intent(this, SceneActivity.class));
		finish();
	}
}
