/*
 * Covers three small helpers under Robolectric: converting px to dp at a fixed density,
 * compressing a large photo to no more than 1 MB, and producing an id from OpenUDID when no id is
 * passed.
 */
package com.dramerio.upb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralrelia.lib_core.util.OpenUDID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsBecomeDensityIndependentPixels() {
        // xhdpi is density 2, so 100 px becomes 50 dp.
        assertEquals(50, CommonUtil.px2dip(RuntimeEnvironment.getApplication(), 100));
    }

    @Test
    public void aPhotoOverOneMegabyteIsSavedAtTheLowerQuality() {
        Context context = RuntimeEnvironment.getApplication();
        // A 2000 × 1500 photo with noise from a seeded Random is hard to compress, so it is large
        // enough to need the lower quality. Seed 7 makes every run the same.
        Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                // The shade is 0 to 199 plus 0 to 39, so at most 238. The green channel 255 −
                // shade and the blue channel shade / 2 both stay within one byte.
                int shade = (x + y) / 16 % 200 + random.nextInt(40);
                photo.setPixel(x, y, 0xff000000 | shade << 16 | (255 - shade) << 8 | shade / 2);
            }
        }
        // compressImage returns a file name inside the screenshot folder, and the file's size is
        // checked against 1 MB.
        File saved = new File(CommonUtil.getScreenShotFile(context), CommonUtil.compressImage(photo, context));
        assertTrue(saved.length() + " bytes", saved.length() > 0 && saved.length() <= 1024 * 1024);
    }

    @Test
    public void aDeviceWithoutAnAndroidIdStillGetsAnId() {
        OpenUDID.init(RuntimeEnvironment.getApplication());
        // Passing null still gives a 32-character id.
        assertEquals(32, OpenUDID.getCorpUDID(null).length());
    }
}
