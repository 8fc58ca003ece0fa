package tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Compares two times given as "yyyy-MM-dd HH:mm:ss" field by field, without any borrowing between
 * fields.
 */
public class TimeReduce {
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Calendar c=Calendar.getInstance();
	int mouthStart,mouthEnd;
	int dayStart,dayEnd;
	int hourStart,hourEnd;
	int minuteStart,minuteEnd;
	int secondStart,secondEnd;
	public TimeReduce(){}
	public TimeReduce(String dateStart,String dateEnd) throws ParseException{

		// Both dates reuse the one Calendar, so the start fields must be read before setTime is
		// called again.
		c.setTime(sdf.parse(dateStart));
		mouthStart=c.get(Calendar.MONTH);
		dayStart=c.get(Calendar.DAY_OF_MONTH);
		hourStart=c.get(Calendar.HOUR_OF_DAY);
		minuteStart=c.get(Calendar.MINUTE);
		secondStart=c.get(Calendar.SECOND);
		c.setTime(sdf.parse(dateEnd));
		mouthEnd=c.get(Calendar.MONTH);
		dayEnd=c.get(Calendar.DAY_OF_MONTH);
		hourEnd=c.get(Calendar.HOUR_OF_DAY);
		minuteEnd=c.get(Calendar.MINUTE);
		secondEnd=c.get(Calendar.SECOND);
		
	}
	public int getMouth(){
		// Each field difference is absolute and does not wrap, so months 11 and 0 give 11, not 1.
		return Math.abs(mouthEnd-mouthStart);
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
	/**
	 * Zero fields are dropped; for example, 1 day 0 hours 5 minutes gives "1日5分", and equal times
	 * give an empty string.
	 */
	public String getResult(){
		String mouth=getMouth()==0 ? "":String.valueOf(getMouth())+"月";
		String day=getDay()==0 ? "":String.valueOf(getDay())+"日";
		String hour=getHour()==0 ? "":String.valueOf(getHour())+"时";
		String minute=getMinute()==0 ? "":String.valueOf(getMinute())+"分";
		String second=getSecond()==0 ? "":String.valueOf(getSecond())+"秒";
		return mouth+day+hour+minute+second;

}
}
