package com.dramerio.play.support;

import android.content.Context;

import java.io.File;

/**
 * The player's folder, and the font that the engine draws its on-screen text with.
 */
public class SDKFileUtils {
    public static String mSDKFolder = "";
    private static final String FONT = "/system/fonts/Roboto-Regular.ttf";
    private static String mFontPath = "";

    /**
     * Sets the player's folder under the app's files and takes the platform's own font.
     */
    public static void installFont(Context context) {
        mSDKFolder = new File(context.getFilesDir(), "ulu_sdk").getAbsolutePath();
        mFontPath = FONT;
    }

    public static String getFontPath() {
        return mFontPath;
    }
}
