/*
 * Scales a bitmap to exactly the given width and height with filtering, without keeping its aspect
 * ratio.
 */
package com.dramerio.play.support;

import android.graphics.Bitmap;

public class BUtils {

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
