/*
 * Launch entry point: started with the ExitFromApp extra set to true it just finishes. Otherwise
 * it starts SplashActivity. super.onCreate runs after that choice.
 */
package com.dorraria.te.ui;

import android.content.Intent;
import android.os.Bundle;

public class StartAndExitActivity extends BaseActivity {

	public static final String EXIT_FROM_APP = "ExitFromApp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean exitFromApp = getIntent().getBooleanExtra(EXIT_FROM_APP, false);
		if(exitFromApp) {
			finish();
		} else {
			Intent intent= new Intent(this,SplashActivity.class);
			startActivity(intent);
		}
		super.onCreate(savedInstanceState);
	}


}
