/*
 * Holds one start and end time slot as text, defaulting to 09:00 through 10:00.
 */
package com.dramerio.upb.module.me.bean;

public class LiveTime {

    public String start = "09:00";

    public String end = "10:00";

    /**
     * Leaves the default 09:00 to 10:00 slot in place.
     */
    public LiveTime() {
    }

    public LiveTime(String start, String end) {
        this.start = start;
        this.end = end;
    }
}
