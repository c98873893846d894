package com.ralrelia.lib_core.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The app's open activities, newest on top.
 */
public class ActivityStackUtils {
    private static final ActivityStackUtils INSTANCE = new ActivityStackUtils();
    private final Stack<Activity> mStack = new Stack<>();

    public static ActivityStackUtils getInstance() {
        return INSTANCE;
    }

    public void pushActivity(Activity activity) {
        mStack.push(activity);
    }

    public Activity topActivity() {
        return mStack.isEmpty() ? null : mStack.peek();
    }

    /**
     * Takes the activity off the stack and finishes it if it is still running.
     */
    public void finishActivity(Activity activity) {
        mStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every activity on the stack; with self, the caller's own activity too.
     */
    public void finishAllActivity(Context context, boolean self) {
        for (Activity activity : new ArrayList<>(mStack)) {
            if (self || activity != context) {
                finishActivity(activity);
            }
        }
    }
}
