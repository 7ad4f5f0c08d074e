/*
 * Application subclass that sets up the shared Volley queue and holds the injector instance every
 * JActivity fetches through getInjector.
 */
package com.lorletec.jfk;

import android.app.Application;

import com.lorletec.jfk.injector.JInjector;

public class JApplication extends Application{
	
	private JInjector jfInjector;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}
	
	/** 初始化 */
	private void init(){
		VolleyQueue.init(this);
		jfInjector = JInjector.getInstance();
	}
	
	public JInjector getInjector(){
		return jfInjector;
	}
	
}
