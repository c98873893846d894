/*
 * Compares fixed literals, so isTeacher always returns false and isParent always returns true.
 */
package com.dramerio.upb.util;

import android.text.TextUtils;

public class Flavor {

    // this build's flavor is "parent"
    public static boolean isTeacher() {
        return TextUtils.equals("teacher", "parent");
    }

    public static boolean isParent() {
        return TextUtils.equals("parent", "parent");
    }
}
