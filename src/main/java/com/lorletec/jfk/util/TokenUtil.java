/*
 * Each call returns a new random UUID as a 36-character hyphenated string.
 */
package com.lorletec.jfk.util;

import java.util.UUID;

/**
 * 随机码工具类
 * 
 */
public final class TokenUtil {
    
	/**
	 * 生成随机token码
	 * 
	 * @return
	 */
	public static final String getToken(){
		return UUID.randomUUID().toString();
	}
}
