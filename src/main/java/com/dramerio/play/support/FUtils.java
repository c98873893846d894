/*
 * Makes sure a folder exists, creating missing parents; returns whether it is a folder afterwards.
 */
package com.dramerio.play.support;

import java.io.File;

public class FUtils {

    public static boolean createFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }
}
