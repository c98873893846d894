package com.dramerio.upb.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes a click only when the last one it took is at least half a second
 * ago, so a quick double tap acts once.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long mLastClick = -MIN_INTERVAL;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClick >= MIN_INTERVAL) {
            mLastClick = now;
            onMultiClick(v);
        }
    }
}
