/*
 * Blocking screen that sends the user back to login: its OK button starts LoginActivity and
 * finishes this screen.
 */
package com.dorraria.te.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorraria.te.R;
import com.dorraria.te.ui.loginregister.LoginActivity;

/**
 * 强制用户重新登录界面
 */
public class NotifyLogoutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogactivity_third);
		Init();
	}

	private void Init() {
		findViewById(R.id.bt_dialogactivity_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent loginintent = new Intent(getAppApplication(),
								LoginActivity.class);
						startActivity(loginintent);
						finish();
					}
				});
	}

	/**
	 * The empty override ignores the back key, so the OK button is the only way off this screen.
	 */
	@Override
	public void onBackPressed() {

	}
}
