// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Time.
package com.obvera.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

/**
 * Clock and date text: the app reads some dates as epoch seconds and others as formatted text.
 * The clock is java.time's, so the stand-in keeps real time even inside a Robolectric sandbox,
 * which rewrites System.currentTimeMillis calls to its paused clock; the app takes the server's
 * time from each answer's timeStamp.
 */
final class Time {
    static final String DAY = "yyyy-MM-dd";
    static final String FULL = "yyyy-MM-dd HH:mm:ss";

    private Time() {
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static String nowText() {
        return format(now(), FULL);
    }

    /** Epoch seconds as full date text; empty for a time not set (0). */
    static String text(long seconds) {
        return seconds <= 0 ? "" : format(seconds, FULL);
    }

    /**
     * Seconds from a date as the app sends it: epoch seconds or milliseconds, "yyyy-MM-dd" or
     * "yyyy-MM-dd HH:mm(:ss)". 0 when empty or unreadable.
     */
    static long parse(String text) {
        String s = text == null ? "" : text.trim();
        if (s.isEmpty()) {
            return 0;
        }
        if (s.matches("\\d+")) {
            long n = Long.parseLong(s);
            return n > 100_000_000_000L ? n / 1000 : n;
        }
        for (String pattern : new String[] {FULL, "yyyy-MM-dd HH:mm", DAY}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(false);
                return f.parse(s).getTime() / 1000;
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }

    /** The last second of the day a date falls on (an end date given as a day lasts all day). */
    static long endOfDay(String text) {
        long start = parse(text);
        String s = text == null ? "" : text.trim();
        return s.length() == DAY.length() && !s.matches("\\d+") && start > 0 ? start + 86399 : start;
    }
}
