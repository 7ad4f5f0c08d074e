package com.lorletec.jfk.util;

/**
 * 字符串工具类
 * 
 */
public class StringUtil {
    
    /**
     * 指定的字符串（去除首尾空格后）是否为空
     * 
     * @param str
     * @return 是true，否false
     */
    public static boolean isEmptyWithTrim(String str) {
        // Null, "" and "   " all count as empty.
        return str == null || str.trim().length() == 0;
    }
 
}
