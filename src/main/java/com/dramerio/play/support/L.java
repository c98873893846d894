package com.dramerio.play.support;

import android.util.Log;

/**
 * The player's log. Messages at MiniLog are the engine's own chatter, logged only when that level
 * is switched on.
 */
public class L {
    public static final int MiniLog = 1;
    public static int level = 0;

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void v(String tag, String msg, int logLevel) {
        if (logLevel <= level) {
            Log.v(tag, msg);
        }
    }

    public static void i(String tag, String msg, int logLevel) {
        if (logLevel <= level) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
