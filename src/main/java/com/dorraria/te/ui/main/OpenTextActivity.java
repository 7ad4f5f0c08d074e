/*
 * Shows the answer text from the "msg" extra with every "答:" removed, since String.replace
 * replaces all occurrences. Both the close button and back finish the screen.
 */
package com.dorraria.te.ui.main;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorletec.jfk.annotation.JUIView;
import com.dorraria.te.R;
import com.dorraria.te.ui.BaseActivity;

/**
 * 显示答案文本
 *
 */
public class OpenTextActivity extends BaseActivity {

	@JUIView(id = R.id.open_text_msg)
	private TextView msg;//消息
	
	@JUIView(id = R.id.open_text_close, onClickListener = true)
	private Button close;//关闭
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_text);
		
		// Lets the TextView scroll long answers by itself.
		msg.setMovementMethod(ScrollingMovementMethod.getInstance());
		msg.setText(getIntent().getStringExtra("msg").replace("答:", ""));
	}
	
	@Override
	public void viewOnClickListener(View v) {
		switch (v.getId()) {
			case R.id.open_text_close://关闭
				onBackPressed();
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
