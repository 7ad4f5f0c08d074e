/*
 * Logging wrapper over android.util.Log whose output depends on one public static mode. In DEBUG
 * every call logs, and in RELEASE every call returns without logging. Each level has a
 * plain-message form and a title-plus-object form that turns the object into JSON with fastjson. A
 * null or empty tag falls back to the default tag.
 */
package com.lorletec.jfk.util;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * 日志工具类
 * 
 */
public final class LogUtil {  
  
	private static final String DEFAULT_TAG = "JFrameKit";
	
    public static enum Modes{
        DEBUG, RELEASE
    }  
    
    /**
     * Starts as DEBUG, so logging is on until setLogLevel(RELEASE) is called. Because it is
     * public, code can also assign it directly, and the change affects every later call.
     */
    public static Modes modes = Modes.DEBUG;
  
    private LogUtil() {  
        /* cannot be instantiated */  
    }  
    
    public static void setLogLevel(Modes mds){
    	modes = mds;
    }
  
    public static void d(String tag, String msg) {  
        if (modes == Modes.DEBUG) {  
            // TextUtils.isEmpty treats both null and "" as empty, so d(null, "x") logs under the
            // default tag.
            Log.d(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msg);  
        }  
    }  
    
    /**
	 * debug
	 * 
	 * @param tag
	 * @param msgTitle
	 * @param msg
	 */
    public static void d(String tag, String msgTitle, Object msg) {  
        if (modes == Modes.DEBUG) {  
            // The object is turned into JSON only inside the mode check, so RELEASE skips that
            // work. For example, title "user" and a bean whose name is "a" log as user
            // {"name":"a"}.
            Log.d(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msgTitle + " " + JSON.toJSONString(msg));  
        }  
    }  
  
    public static void e(String tag, String msg) {  
        if (modes == Modes.DEBUG) {  
            Log.e(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msg);  
        }  
    }  
    
    /**
	 * error
	 * 
	 * @param tag
	 * @param msgTitle
	 * @param msg
	 */
    public static void e(String tag, String msgTitle, Object msg) {  
        if (modes == Modes.DEBUG) {  
            Log.e(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msgTitle + " "  + JSON.toJSONString(msg));  
        }  
    }  
  
    public static void i(String tag, String msg) {  
        if (modes == Modes.DEBUG) {  
            Log.i(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msg);  
        }  
    }  
    
    /**
	 * info
	 * 
	 * @param tag
	 * @param msgTitle
	 * @param msg
	 */
    public static void i(String tag, String msgTitle, Object msg) {  
        if (modes == Modes.DEBUG) {  
            Log.i(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msgTitle + " "  + JSON.toJSONString(msg));  
        }  
    }  
  
    public static void v(String tag, String msg) {  
        if (modes == Modes.DEBUG) {  
            Log.v(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msg);  
        }  
    }  
    
    /**
	 * verbose
	 * 
	 * @param tag
	 * @param msgTitle
	 * @param msg
	 */
    public static void v(String tag, String msgTitle, Object msg) {  
        if (modes == Modes.DEBUG) {  
            Log.v(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msgTitle + " " + JSON.toJSONString(msg));  
        }  
    }  
  
    public static void w(String tag, String msg) {  
        if (modes == Modes.DEBUG) {  
            Log.w(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msg);  
        }  
    }  
    
    /**
	 * warn
	 * 
	 * @param tag
	 * @param msgTitle
	 * @param msg
	 */
    public static void w(String tag, String msgTitle, Object msg) {  
        if (modes == Modes.DEBUG) {  
            Log.w(TextUtils.isEmpty(tag)?DEFAULT_TAG:tag, msgTitle + " " + JSON.toJSONString(msg));  
        }  
    }  
  
}
