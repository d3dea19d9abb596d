/*
 * Static helpers that turn the current time, epoch milliseconds or a seconds count into display
 * strings in fixed patterns, and parse date strings back into time values. Several "now" methods
 * pin the zone to GMT+08, while the others use the device default zone, so the two groups can
 * disagree on the date near midnight. Nothing is shared between calls, since each call builds its
 * own SimpleDateFormat. isWhetherBy relies on getDatetimeFormat to choose a pattern from the
 * string's shape before it parses.
 */
package com.obvera.commonutils.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Desc: 关于时间变换格式
 */

public class TimeFormatUtils {

	/**
	 * Splits a seconds count into minutes and seconds and zero-pads each one below ten; for
	 * example, 125 gives 2 and 5, which becomes "02:05". Minutes are not capped, so 6000 gives
	 * "100:00".
	 */
	public static String getMusicPlayFormat(int costtime){
		int mS = costtime % 60;
		int mM = costtime / 60;

		StringBuffer sb=new StringBuffer();
		if(mM<10){
			sb.append("0"+mM);
		}else{
			sb.append(""+mM);
		}
		sb.append(":");
		if(mS<10){
			sb.append("0"+mS);
		}else{
			sb.append(""+mS);
		}

		return sb.toString();
	}

	/**
	 * Same computation as getMusicPlayFormat; for example, 59 yields "00:59".
	 */
	public static String getRemainTimeFormat(int costtime){
		int mS = costtime % 60;
		int mM = costtime / 60;

		StringBuffer sb=new StringBuffer();
		if(mM<10){
			sb.append("0"+mM);
		}else{
			sb.append(""+mM);
		}
		sb.append(":");
		if(mS<10){
			sb.append("0"+mS);
		}else{
			sb.append(""+mS);
		}
		return sb.toString();
	}

	/**
	 * Formats the current time with the caller's pattern in the default zone and locale; an
	 * invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String getNormalFormat(String format){
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, java.util.Locale.getDefault());
		return dateFormat.format(new Date());
	}

	public static String getNormalFormatTime(Date date,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(date);
	}


	public static String getNowDate(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
		// Pinning the zone makes the date follow UTC+8 rather than the device zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return dateFormat.format(new Date());
	}


	public static String getNowYear(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", java.util.Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return dateFormat.format(new Date());
	}

	public static String getNowMonth(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM", java.util.Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return dateFormat.format(new Date());
	}

   public static String getY(){
	   // The "-01-01" part is literal text in the pattern, so the result is the current year in
	   // the default zone followed by "-01-01".
	   SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-01-01");
	   return dateFormat.format(new Date());
   }
	public static String getNowDayNight(){
		// " 21:00" is literal text, so the result is today's date in the default zone with a fixed
		// time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 21:00");
		return dateFormat.format(new Date());
	}

	/**
	 * Parses with the given pattern in the default zone and returns epoch milliseconds; on
	 * ParseException the stack trace is printed and 0 is returned.
	 */
	public static Long transferStringDateToLong(String format,String date){
		Date d;
		Long time=0l;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			d = sdf.parse(date);
			time = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getNowDay(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd", java.util.Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return dateFormat.format(new Date());
	}


	public static String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return format.format(new Date());
	}

	public static String getTimeByYMDHM() {
		// Twelve digits with no separators, at minute precision.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", java.util.Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return format.format(new Date());
	}

	/**
	 * Uses the device default zone, unlike the GMT+08 "now" methods.
	 */
	public static String longToDate(long currentTime) {
		Date date = new Date(currentTime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
		return formatter.format(date);
	}
	

	public static String longToDate2(long currentTime) {
        Date date = new Date(currentTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd号 HH:mm", java.util.Locale.getDefault());
        return formatter.format(date);
    }


	public static String longToDateYM(long currentTime) {
		Date date = new Date(currentTime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
		return formatter.format(date);
	}

	public static String getDate(){
		SimpleDateFormat format= new SimpleDateFormat("yyyy_MM_dd", java.util.Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return format.format(new Date());
	}


	/**
	 * Chooses a greeting from the device-zone hour using half-open ranges; for example, hour 10
	 * falls in [9,11).
	 */
	public static String getTimeQuantum () {
		Calendar mCalendar= Calendar.getInstance();
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);//时
		String state = "";
		if(hour >=7 && hour < 9){
			state = "早上好";
		}else if(hour >=9 && hour < 11){
			state = "上午好";
		}else if(hour >=11 && hour < 13){
			state = "中午好";
		}else if(hour >=13 && hour < 17){
			state = "下午好";
		}else if(hour >=17 && hour < 19){
			state = "傍晚好";
		}
		else if(hour >=19 && hour < 23){
			state = "晚上好";
		}else if(hour < 23 && hour >= 3){
			state = "凌晨好";
		}else {
			state = "深夜好";
		}

		return state;
	}

	public static  String getDayOfWeek() {
		String Week = "";
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK is always one of the seven constants tested below and only one test matches,
		// so the result is a single character.
		int wek=c.get(Calendar.DAY_OF_WEEK);
		if (Calendar.SUNDAY == wek) {
			Week += "天";
		}
		if (Calendar.MONDAY == wek) {
			Week += "一";
		}
		if (Calendar.TUESDAY == wek) {
			Week += "二";
		}
		if (Calendar.WEDNESDAY == wek) {
			Week += "三";
		}
		if (Calendar.THURSDAY == wek) {
			Week += "四";
		}
		if (Calendar.FRIDAY == wek) {
			Week += "五";
		}
		if (Calendar.SATURDAY == wek) {
			Week += "六";
		}
		return Week;
	}

	/**
	 * 判断给定时间是否已到（不晚于当前时间）
	 * @param date  String  需要判断的 字符串
	 * @return 已到返回 true，为空或无法解析返回 false
	 */
	public static boolean isWhetherBy(String date) {
		// Null or empty input returns false before any parsing.
		if(TextUtils.isEmpty(date)) return false;
		String format = getDatetimeFormat(date);
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		boolean isWhether=false;
		try {
			Date parse = sdf.parse(date);
			Date dt = new Date();

			if(parse.getTime()<=dt.getTime()){
				isWhether=true;
			}else {
				isWhether=false;
			}
		} catch (Exception e) {

		}

		// Any exception thrown while parsing leaves isWhether false, so an unparseable string
		// reports "not reached".
		return isWhether;
	}

	public static String getDatetimeFormat(String str) {
		// str must be non-null, because trim is called on it directly.
		str = str.trim();
		// The patterns are tested in order and the first match wins. The 14-digit and 8-digit
		// forms cannot clash, because matches() requires the whole string to match.
		if (Pattern.compile("[0-9]{4}[0-9]{2}[0-9]{2}[0-9]{2}[0-9]{2}[0-9]{2}").matcher(str)
				.matches()) {
			return "yyyyMMddHHmmss";
		} else if (Pattern.compile("[0-9]{4}[0-9]{2}[0-9]{2}").matcher(str).matches()) {
			return "yyyyMMdd";
		} else if (Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")
				.matcher(str).matches()) {
			return "yyyy-MM-dd HH:mm:ss";
		} else if (Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}").matcher(str).matches()) {
			return "yyyy-MM-dd";
		} else if (Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}").matcher(str)
				.matches()) {
			return "yyyy-MM-dd HH:mm";
		} else if (Pattern.compile("[0-9]{4}.[0-9]{2}.[0-9]{2} [0-9]{2}:[0-9]{2}").matcher(str)
				.matches()) {
			return "yyyy.MM.dd HH:mm";
		} else if (Pattern.compile("[0-9]{4}.[0-9]{2}.[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")
				.matcher(str).matches()) {
			return "yyyy.MM.dd HH:mm:ss";
		} else {
			return "yyyy-MM-dd HH:mm:ss";
		}
	}
}
