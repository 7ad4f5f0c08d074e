/*
 * Runtime field annotation giving the view id the injector binds after setContentView, optionally
 * routing the view's clicks to viewOnClickListener.
 */
package com.lorletec.jfk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JUIView {
	int id();
	boolean onClickListener() default false;//此标签标识该view是否需要添加默认的onClick事件
}
