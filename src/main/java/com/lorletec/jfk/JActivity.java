/*
 * Base activity that wraps every setContentView overload between two injector passes: window
 * features from the class annotation before the layout, annotated view fields after it, with
 * clicks on marked views sent to viewOnClickListener.
 */
package com.lorletec.jfk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorletec.jfk.injector.JInjector;

/**
 * 此类是一个抽象类，指定由所有activity类继承
 * 
 */
abstract public class JActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		// Window features must be requested before any content is added, or Android throws.
		initInjector(JInjector.InjectWhere.BEFORE_SET_CONTENT);
		super.setContentView(layoutResID);
		// Views can be looked up by id only once the layout exists.
		initInjector(JInjector.InjectWhere.AFTER_SET_CONTENT);
	}

	@Override
	public void setContentView(View view) {
		initInjector(JInjector.InjectWhere.BEFORE_SET_CONTENT);
		super.setContentView(view);
		initInjector(JInjector.InjectWhere.AFTER_SET_CONTENT);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		initInjector(JInjector.InjectWhere.BEFORE_SET_CONTENT);
		super.setContentView(view, params);
		initInjector(JInjector.InjectWhere.AFTER_SET_CONTENT);
	}

	/**
	 * 调用注解处理类，在设置布局前处理窗口注解，在设置布局后注入控件
	 */
	private void initInjector(JInjector.InjectWhere injectWhere) {
		((JApplication) getApplication()).getInjector().inJect(this, injectWhere);
	}
	
	/**
	 * 子类重写此方法，接收所有标注了onClickListener = true的控件的View.onClick事件
	 * 特殊情况下OnClickListeners请直接在控件声明时赋值
	 * 
	 * @param view
	 */
	public void viewOnClickListener(View view){
		
	}
}
