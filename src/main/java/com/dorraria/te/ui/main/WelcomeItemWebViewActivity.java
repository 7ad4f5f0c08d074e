/*
 * Shows a web page whose address arrives in the welcomeUrl extra, loaded through
 * BaseWebviewActivity with the default HTTP parameters from HttpCore; the title-bar back button
 * and the back key both just finish the activity.
 */
package com.dorraria.te.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorletec.jfk.annotation.JUIView;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.ui.BaseWebviewActivity;

public class WelcomeItemWebViewActivity extends BaseWebviewActivity {

    @JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
    private Button back;
    @JUIView(id = R.id.titlebar_title_tv, onClickListener = true)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderformlist_item_welcome);

        String welcomeUrl = getIntent().getStringExtra("welcomeUrl");

        back.setVisibility(View.VISIBLE);

        initWebView(title);

        loadUrl(welcomeUrl, HttpCore.getDefaultParam(this));

    }

    @Override
    public void viewOnClickListener(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_btn:
                finish();
                break;
        }
    }

    /**
     * Closes the screen directly without calling super, so any back handling in the base class is
     * skipped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
