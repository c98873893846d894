/*
 * Checks the loading dialog that LoadingProgressUtil shows. Its spinner must lay out at a nonzero
 * size and paint something, and a second activity's progress must replace the first one's, so that
 * at most one is showing.
 */
package com.utils.progress;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.dramerio.upb.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoadingProgressUtilTest extends AppTest {

    @Test
    public void theSpinnerDrawsAtTheSizeItIsLaidOutAt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingProgressUtil.showProgress(activity);
        // Idling the main looper lets the dialog show and lay out before the spinner's size is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        CircularProgressView spinner = findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CircularProgressView.class).get(0);
        assertTrue(spinner.getWidth() > 0);
        Bitmap frame = Bitmap.createBitmap(spinner.getWidth(), spinner.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws one frame into a bitmap of the spinner's own size.
        spinner.draw(new Canvas(frame));
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        boolean drawn = false;
        for (int pixel : pixels) {
            // The top 8 bits are the alpha, and an unpainted bitmap stays at 0. A single pixel
            // with nonzero alpha shows the spinner drew.
            drawn |= pixel >>> 24 != 0;
        }
        assertTrue(drawn);
    }

    @Test
    public void aSecondScreensProgressTakesThePlaceOfTheFirstOne() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingProgressUtil.showProgress(first);
        Dialog firstProgress = ShadowDialog.getLatestDialog();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingProgressUtil.showProgress(second);
        // Idling for one second lets the first dialog's dismissal run if it was posted or
        // animated.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(firstProgress.isShowing());
        // Hiding the second progress without animation must leave none showing, which shows the
        // first one is no longer tracked.
        LoadingProgressUtil.hideProgressWithoutAnim(second);
        assertFalse(LoadingProgressUtil.isProgressShowing());
    }
}
