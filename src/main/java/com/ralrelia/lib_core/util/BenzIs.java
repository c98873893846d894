/*
 * Small checks behind one shared instance: whether common kinds of value are empty, and whether
 * the device has an active connected network.
 */
package com.ralrelia.lib_core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class BenzIs {
    private static final BenzIs INSTANCE = new BenzIs();

    public static BenzIs getInstance() {
        return INSTANCE;
    }

    /**
     * Null, blank text, and an empty collection, map or array are empty; any other object is not.
     */
    public boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            // Trimming makes whitespace-only text count as empty. For example, "  " is empty but "
            // a " is not.
            return value.toString().trim().length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Any other object that is not an array, such as an Integer, is never empty. An array is
        // empty only when its length is zero.
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public boolean notNullOrEmpty(String value) {
        return !isEmpty(value);
    }

    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both read as not
        // connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
