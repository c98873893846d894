package com.ralrelia.lib_core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collection;

public class BenzIs {
    private static final BenzIs INSTANCE = new BenzIs();

    public static BenzIs getInstance() {
        return INSTANCE;
    }

    public boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public boolean isEmpty(Object[] value) {
        return value == null || value.length == 0;
    }

    public boolean notNullOrEmpty(String value) {
        return !isEmpty(value);
    }

    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
