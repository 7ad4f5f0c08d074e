// Stand-in for the Easemob chat SDK: time stamps of chat rows.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/** "HH:mm" today, "昨天 HH:mm" yesterday, the date and time before that. */
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
		then.setTime(date);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		long midnight = now.getTimeInMillis(), t = date.getTime();
		String pattern = t >= midnight ? "HH:mm" : t >= midnight - 86400000L ? "昨天 HH:mm"
				: then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "M月d日 HH:mm" : "yyyy年M月d日 HH:mm";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Two messages within a minute share one time stamp. */
	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < 60000;
	}
}
