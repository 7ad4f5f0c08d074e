/*
 * Posts a Runnable to run on a View's next animation frame, an API 16 call.
 */
package com.dorraria.im.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	
	public static void postOnAnimation(View view,Runnable runnable){
		view.postOnAnimation(runnable);
	}
}
