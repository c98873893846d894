package com.dramerio.play.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times of the player: UTC seconds (the engine's), epoch milliseconds, and milliseconds since
 * local midnight (the time bar's).
 */
public class DateUtils {
    private static final long DAY = 86400000L;

    /** Milliseconds since local midnight of the calendar's time, to the second. */
    public static long UTC2Hms(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600000L + calendar.get(Calendar.MINUTE) * 60000L
                + calendar.get(Calendar.SECOND) * 1000L;
    }

    public static long UTC2Hms(long milliseconds) {
        return UTC2Hms(getCalendarByMillisecond(milliseconds));
    }

    public static long UTC2Hms(int seconds) {
        return UTC2Hms(seconds * 1000L);
    }

    public static String UTC2TimeString(int seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
    }

    public static boolean equalSameDay(long milliseconds1, long milliseconds2) {
        Calendar a = getCalendarByMillisecond(milliseconds1);
        Calendar b = getCalendarByMillisecond(milliseconds2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean equalSameDay(int seconds1, int seconds2) {
        return equalSameDay(seconds1 * 1000L, seconds2 * 1000L);
    }

    /** Local midnight, in milliseconds, of the day dateDiff days before today. */
    public static long formatDateToSeconds(int dateDiff) {
        Calendar calendar = getCalendarByMillisecond(System.currentTimeMillis() - dateDiff * DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static Calendar getCalendarByMillisecond(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return calendar;
    }

    /** A day's midnight plus a time of day, in epoch milliseconds. */
    public static long mergeDateTime(long date, long time) {
        return date + time;
    }

    /** A time of day in milliseconds as "HH:mm:ss". */
    public static String createTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
