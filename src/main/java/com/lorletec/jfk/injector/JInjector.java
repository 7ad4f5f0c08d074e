/*
 * Reflection-based injector that JActivity calls in two passes around setContentView. The BEFORE
 * pass reads JWindowView on the activity's concrete class and requests the no-title feature and
 * the fullscreen flag. The AFTER pass walks that class's declared fields and assigns each JUIView
 * field the view found by its id, optionally attaching a listener that forwards clicks to
 * viewOnClickListener. One lazily created instance is shared through getInstance.
 */
package com.lorletec.jfk.injector;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorletec.jfk.JActivity;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.annotation.JWindowView;

import java.lang.reflect.Field;

public class JInjector {

	public static enum InjectWhere {
		BEFORE_SET_CONTENT,
		AFTER_SET_CONTENT
	}

	private JInjector() {
		super();
	}

	private static JInjector jfInjector;

	public static JInjector getInstance() {
		if (jfInjector == null) {
			jfInjector = new JInjector();
		}
		return jfInjector;
	}
	
	public void inJect(final Activity activity, InjectWhere injectWhere){
		switch (injectWhere) {
		case BEFORE_SET_CONTENT:
			// JWindowView is not marked inherited, so an annotation placed only on a superclass is
			// not seen.
			if (activity.getClass().isAnnotationPresent(JWindowView.class)) {
				JWindowView jWindowView = activity.getClass().getAnnotation(JWindowView.class);
				boolean isNoTitle = jWindowView.noTitle();
				boolean isFullScreen = jWindowView.fullScreen();
				if (isNoTitle) {
					activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
				}
				if (isFullScreen) {
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			break;

		case AFTER_SET_CONTENT:
			// Declared fields include private ones but not fields inherited from a superclass.
			Field[] fields = activity.getClass().getDeclaredFields();
			if (fields == null || fields.length == 0) {
				return;
			}

			for (Field field : fields) {
				if (field.isAnnotationPresent(JUIView.class)) {
					injectView(activity, field);
				}
			}
			break;

		default:
			break;
		}
			
	}

	private void injectView(final Activity activity, final Field field) {
		JUIView uiInjectView = field.getAnnotation(JUIView.class);

		try {
			field.setAccessible(true); // 允许修改成员变量的值
			// findViewById gives null for an id absent from the layout, which leaves the field
			// null and skips the listener.
			field.set(activity, activity.findViewById(uiInjectView.id()));

			boolean onclickListener = uiInjectView.onClickListener();
			Object obj_view = field.get(activity);
			if (obj_view instanceof View) {
				//如果设置默认添加click事件属性
				if (onclickListener) {
					((View) obj_view).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((JActivity)activity).viewOnClickListener(v);
						}
					});
				}
			}
		} catch (IllegalArgumentException e) {
			// Thrown when the field's type cannot hold the found view; the field then keeps its
			// old value.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
