/*
 * One picker entry: a file path, a duration in milliseconds that the adapter treats as a video
 * only when positive, and a long time value.
 */
package com.dramerio.upb.module.common.bean;

public class BenzMedia {
    public int mDuration;
    public String mPath;
    public long mTime;

    public BenzMedia(String path, int duration, long time) {
        this.mPath = path;
        this.mDuration = duration;
        this.mTime = time;
    }
}
