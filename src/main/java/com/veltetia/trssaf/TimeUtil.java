/*
 * Formats the current moment from a default-time-zone Calendar as a 24-hour "yyyy-MM-dd HH:mm:ss"
 * string.
 */
package com.veltetia.trssaf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtil {
	//获取系统当前时间
	
	public static String getSystemDateTime()
	{
		SimpleDateFormat data_format_24 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		return data_format_24.format(cal.getTime());
	}
}
