/*
 * The application keeps itself in a static field for getInstance, and initialises
 * UluListenerManager once at startup; getInstance returns null before onCreate has run.
 */
package com.dramerio.upb.application;

import android.app.Application;

import com.dramerio.play.UluListenerManager;

public class UpbApp extends Application {
    private static UpbApp sInstance;

    public static UpbApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        UluListenerManager.getInstance().init(this);
    }
}
