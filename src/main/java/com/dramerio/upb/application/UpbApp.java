package com.dramerio.upb.application;

import android.app.Application;

public class UpbApp extends Application {
    private static UpbApp sInstance;

    public static UpbApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
