/*
 * Shows no screen of its own. onCreate names a new file, hands its URI to the camera app as the
 * output with write permission, and waits for the result. onActivityResult then returns the path
 * or nothing, and always finishes.
 */
package com.dramerio.upb.module.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dramerio.upb.util.CommonUtil;

import java.io.File;

/**
 * Takes one picture through the phone's camera app into a file of its own naming, and returns
 * the file as "url" with "type" 0 (a picture).
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private File mFile;

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name comes from the current milliseconds, for example "IMG_1234.jpg", so each
        // capture gets its own file.
        mFile = CommonUtil.createNewFile(CommonUtil.getScreenShotFile(this), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtil.getFileForUri(this, mFile, capture));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that left the file empty, finishes without setResult, so the
        // caller receives RESULT_CANCELED.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && mFile.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("url", mFile.getAbsolutePath()).putExtra("type", 0));
        }
        finish();
    }
}
