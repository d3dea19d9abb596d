/*
 * Pins CalendarUtils' conversions between durations and their text forms, and between date strings
 * and epoch seconds, mostly as round trips so both directions must agree.
 */
package com.obvera.commonutils.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class CalendarUtilsTest {

    @Test
    fun durationsConvertBothWays() {
        // Plan durations: labelled text <-> milliseconds; the wheel picker's "h:m:s" text.
        assertEquals("1h2m5s", CalendarUtils.ms2hms(3725000, "h", "m", "s"))
        assertEquals(3725000L, CalendarUtils.hms2ms("1h2m5s"))
        // hms2ms also reads Chinese unit labels: 2 minutes 5 seconds is 125 s, or 125000 ms.
        assertEquals(125000L, CalendarUtils.hms2ms("2分5秒"))
        assertEquals(3725000L, CalendarUtils.hms2ms("01:02:05", ":"))
        assertEquals("01:02:05", CalendarUtils.ms2hms(3725000))
        // Targets in minutes and seconds.
        assertEquals(90L, CalendarUtils.ms2ms("1分30秒"))
        assertEquals("1分30秒", CalendarUtils.secondToMinuteSecond(90))
        // Hours are not wrapped at 24: 93601 s = 26·3600 + 1, which gives 26:00:01.
        assertEquals("26:00:01", CalendarUtils.secondToTime(93601))
    }

    @Test
    fun datesRoundTripThroughSeconds() {
        val seconds = CalendarUtils.date2s("2024-03-07", "yyyy-MM-dd")
        assertEquals(seconds * 1000, CalendarUtils.date2ms("2024-03-07", "yyyy-MM-dd"))
        assertEquals("2024-03-07", CalendarUtils.s2Date(seconds, "yyyy-MM-dd"))
        assertEquals("2024-03-07 00:00:00", CalendarUtils.s2dateSecond("yyyy-MM-dd HH:mm:ss", seconds.toInt()))
        // Input that doesn't parse gives 0 instead of throwing.
        assertEquals(0L, CalendarUtils.date2ms("not a date", "yyyy-MM-dd"))
    }
}
