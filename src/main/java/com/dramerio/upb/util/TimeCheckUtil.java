package com.dramerio.upb.util;

import com.dramerio.upb.module.me.bean.LiveTime;

/**
 * Viewing-hour slots in minutes of the day.
 */
public class TimeCheckUtil {

    /** "HH:mm" as minutes since midnight: "08:30" gives 510. */
    public static int getMinute(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** A slot as {start, end} in minutes. */
    public static int[] toMinutes(LiveTime time) {
        return new int[]{getMinute(time.start), getMinute(time.end)};
    }

    /** Whether two slots overlap; slots that only touch (one ends as the other starts) do not. */
    public static boolean overlaps(int[] a, int[] b) {
        return a[0] < b[1] && b[0] < a[1];
    }
}
