/*
 * Runtime class annotation read before setContentView to drop the title bar, set the fullscreen
 * window flag, or both.
 */
package com.lorletec.jfk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface JWindowView {
	boolean noTitle() default false;//此标签标识去掉标题栏
	boolean fullScreen() default false;//此标签表示全屏模式
}
