/*
 * Parses two "yyyy-MM-dd HH:mm:ss" strings and keeps the month, day, hour, minute and second of
 * each. Each getter returns the absolute difference of one field on its own, with no borrowing
 * between fields, and the year is ignored. For example, 10:05:30 and 09:07:10 on the same day give
 * hour 1, minute 2 and second 20, so getResult returns "1时2分20秒". The no-arg constructor leaves
 * every field zero, so getResult returns "".
 */
package tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeReduce {
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Calendar c=Calendar.getInstance();
	int monthStart,monthEnd;
	int dayStart,dayEnd;
	int hourStart,hourEnd;
	int minuteStart,minuteEnd;
	int secondStart,secondEnd;
	public TimeReduce(){}
	public TimeReduce(String dateStart,String dateEnd) throws ParseException{

		// One Calendar is reused for both dates, and parse throws ParseException if a string
		// doesn't match the pattern.
		c.setTime(sdf.parse(dateStart));
		// MONTH counts from zero, but only differences are used, so the offset cancels.
		monthStart=c.get(Calendar.MONTH);
		dayStart=c.get(Calendar.DAY_OF_MONTH);
		hourStart=c.get(Calendar.HOUR_OF_DAY);
		minuteStart=c.get(Calendar.MINUTE);
		secondStart=c.get(Calendar.SECOND);
		c.setTime(sdf.parse(dateEnd));
		monthEnd=c.get(Calendar.MONTH);
		dayEnd=c.get(Calendar.DAY_OF_MONTH);
		hourEnd=c.get(Calendar.HOUR_OF_DAY);
		minuteEnd=c.get(Calendar.MINUTE);
		secondEnd=c.get(Calendar.SECOND);
		
	}
	public int getMonth(){
		return Math.abs(monthEnd-monthStart);
	}
	public int getDay(){
		return Math.abs(dayEnd-dayStart);
	}
	public int getHour(){
		return Math.abs(hourEnd-hourStart);
	}
	public int getMinute(){
		return Math.abs(minuteEnd-minuteStart);
	}
	public int getSecond(){
		return Math.abs(secondEnd-secondStart);
	}
	public String getResult(){
		// Each field that is zero is left out of the text.
		String month=getMonth()==0 ? "":String.valueOf(getMonth())+"月";
		String day=getDay()==0 ? "":String.valueOf(getDay())+"日";
		String hour=getHour()==0 ? "":String.valueOf(getHour())+"时";
		String minute=getMinute()==0 ? "":String.valueOf(getMinute())+"分";
		String second=getSecond()==0 ? "":String.valueOf(getSecond())+"秒";
		return month+day+hour+minute+second;

}
}
