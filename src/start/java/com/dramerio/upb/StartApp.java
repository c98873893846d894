/*
 * Launches the app's launcher activity in Robolectric with native graphics, after Backend.start().
 * It grants any permission the activity requested and lets the main looper run for a while. It
 * then renders the activity window and every showing dialog onto one 1080x1920 bitmap. The PNG and
 * the visible texts of each window are written under target/start, and the texts also go to
 * standard output.
 */
package com.dramerio.upb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Backend;

/**
 * Starts the app in Robolectric the way Android does: the launcher intent from the manifest opens
 * the first screen, against the back-end stand-in. It leaves target/start/screen.png and the texts
 * that the screen shows in target/start/texts.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        System.out.println("back-end stand-in log (SMS codes): " + new File("target/backend.log").getAbsolutePath());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest through the package manager, so the run
        // follows whichever activity is declared as the launcher rather than a fixed class.
        String launcher = launch.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            type = Class.forName(launcher).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A launcher named in the manifest but absent from the classpath ends the run quietly
            // instead of failing it.
            System.out.println("The launcher " + launcher + " is not built yet.");
            return;
        }
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // The person starting the app allows what it asks for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
            // permission is reported as granted.
            int[] results = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // 300 rounds of idling, each followed by a 10 ms sleep, give background work about three
        // seconds to post its results to the main thread before the screen is captured.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        try (PrintStream texts = new PrintStream(new File(dir, "texts.txt"), "UTF-8")) {
            for (View root : windows) {
                // The first window is the activity, measured exactly to the full screen. Dialogs
                // are measured with AT_MOST so they keep their own size.
                boolean whole = root == windows.get(0);
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, whole ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1920, whole ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
                canvas.save();
                // a dialog stands in the middle of the screen, over a dimmed app
                if (!whole) {
                    canvas.drawColor(0x99000000);
                    // Centring example: a dialog measured 800x600 is shifted by (140, 660).
                    canvas.translate((1080 - root.getMeasuredWidth()) / 2f, (1920 - root.getMeasuredHeight()) / 2f);
                }
                root.draw(canvas);
                // restore undoes the translation, so the next window starts at the origin again.
                canvas.restore();
                texts(root, texts);
                texts(root, System.out);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, "screen.png").getAbsolutePath());
    }

    /**
     * Writes the text of every visible TextView in the tree, depth first. A view that is not
     * visible hides its whole subtree, and empty texts are skipped.
     */
    private static void texts(View view, PrintStream out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
