/*
 * Sets the status bar colour from a colour resource, then sets or clears the light-status-bar flag
 * on the decor view so the icons contrast with that colour.
 */
package com.ralrelia.lib_core.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorId) {
        activity.getWindow().setStatusBarColor(activity.getColor(colorId));
    }

    /**
     * Colours the status bar; dark asks for dark icons, for a light bar.
     */
    public static void setStatusBarMode(Activity activity, boolean dark, int colorId) {
        setStatusBarColor(activity, colorId);
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes. The other visibility flags already set are kept,
        // because that one bit is either OR-ed in or masked out.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
