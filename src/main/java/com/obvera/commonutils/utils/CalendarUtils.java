package com.obvera.commonutils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date and time conversions. Server times are in seconds; durations of plans are in milliseconds.
 * The hour-minute-second texts are read right to left: the last number is the seconds, the one
 * before it the minutes, the one before that the hours.
 */
public class CalendarUtils {

    /** Today as {year, month (1-12), day}. */
    public static int[] getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /** The device's offset from UTC in whole hours, e.g. 8 for China. */
    public static int getTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /** Parses date with pattern into milliseconds; 0 when it does not parse. */
    public static long date2ms(String date, String pattern) {
        try {
            Date parsed = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            return parsed == null ? 0 : parsed.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Parses date with pattern into seconds; 0 when it does not parse. */
    public static long date2s(String date, String pattern) {
        return date2ms(date, pattern) / 1000;
    }

    /** Formats seconds with pattern. */
    public static String s2Date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** Formats seconds with pattern. */
    public static String s2date(String pattern, long seconds) {
        return s2Date(seconds, pattern);
    }

    /** Formats seconds with pattern. */
    public static String s2dateSecond(String pattern, long seconds) {
        return s2Date(seconds, pattern);
    }

    /** Formats seconds with pattern. */
    public static String s2dateSecond(String pattern, int seconds) {
        return s2Date(seconds, pattern);
    }

    /** Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String secondToTime(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Seconds as minutes and seconds, e.g. 90 gives "1分30秒". */
    public static String secondToMinuteSecond(long seconds) {
        return (seconds / 60) + "分" + (seconds % 60) + "秒";
    }

    /** A minute-second text such as "1分30秒" as seconds (90). */
    public static long ms2ms(String text) {
        List<Long> numbers = numbers(text);
        long seconds = 0;
        long unit = 1;
        for (int i = numbers.size() - 1; i >= 0 && unit <= 60; i--, unit *= 60) {
            seconds += numbers.get(i) * unit;
        }
        return seconds;
    }

    /** Milliseconds as "HH:mm:ss", e.g. 3725000 gives "01:02:05". */
    public static String ms2hms(long ms) {
        return secondToTime(ms / 1000);
    }

    /**
     * Milliseconds as hours, minutes and seconds with the given unit labels, e.g. 3725000 with
     * "h", "m", "s" gives "1h2m5s".
     */
    public static String ms2hms(long ms, String hour, String minute, String second) {
        long seconds = ms / 1000;
        return (seconds / 3600) + hour + (seconds % 3600 / 60) + minute + (seconds % 60) + second;
    }

    /** An hour-minute-second text with unit labels, e.g. "1h2m5s" or "2分5秒", as milliseconds. */
    public static long hms2ms(String text) {
        return toMs(numbers(text));
    }

    /** An hour-minute-second text split by separator, e.g. "01:02:05" and ":", as milliseconds. */
    public static long hms2ms(String text, String separator) {
        List<Long> numbers = new ArrayList<>();
        for (String part : text.split(Pattern.quote(separator))) {
            numbers.add(part.trim().isEmpty() ? 0 : Long.parseLong(part.trim()));
        }
        return toMs(numbers);
    }

    private static long toMs(List<Long> numbers) {
        long seconds = 0;
        long unit = 1;
        for (int i = numbers.size() - 1; i >= 0 && unit <= 3600; i--, unit *= 60) {
            seconds += numbers.get(i) * unit;
        }
        return seconds * 1000;
    }

    private static List<Long> numbers(String text) {
        List<Long> numbers = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\d+").matcher(text == null ? "" : text);
        while (matcher.find()) {
            numbers.add(Long.parseLong(matcher.group()));
        }
        return numbers;
    }
}
