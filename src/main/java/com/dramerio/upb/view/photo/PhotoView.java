/*
 * An ImageView that pinch-zooms between 1x and 3x once enable is called, and that animates between
 * its own bounds and a picture's recorded screen position. getImageViewInfo captures that position
 * from another ImageView as an Info. animaFrom and animaTo run the same scale and translation
 * animation in opposite directions. Zoom uses the view's scaleX and scaleY, and mScale tracks the
 * pinch so the animations can reset it.
 */
package com.dramerio.upb.view.photo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that zooms with two fingers once enabled, and that grows from, or shrinks back to,
 * where it stood on the screen (Info).
 */
public class PhotoView extends ImageView {
    private static final long DURATION = 300;
    private static final float MAX_SCALE = 3f;
    private boolean mEnabled;
    /**
     * Current pinch zoom, kept between 1 and MAX_SCALE and reset to 1 when an inward animation
     * starts or an outward one ends.
     */
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply: at 2x a gesture factor of 1.25 gives 2.5, and a further 1.5
                // would give 3.75, which is capped at 3.
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                setScaleX(mScale);
                setScaleY(mScale);
                return true;
            }
        });
    }

    /** Turns zooming on. */
    public void enable() {
        mEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEnabled) {
            // Every event reaches the detector first; while a pinch is in progress the event is
            // consumed, and otherwise the ImageView handles it.
            mScaleDetector.onTouchEvent(event);
            if (mScaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Where the view's picture stands on the screen. */
    public static Info getImageViewInfo(ImageView view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // rect is the view's box in screen coordinates; imgRect starts as a copy of it and stays
        // that way when there is no drawable with a size.
        RectF rect = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        RectF imgRect = new RectF(rect);
        Drawable drawable = view.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The image matrix maps the drawable's intrinsic bounds to where they are drawn inside
            // the padding, so the padding and the screen location are added afterwards.
            Matrix matrix = new Matrix(view.getImageMatrix());
            matrix.mapRect(bounds);
            bounds.offset(location[0] + view.getPaddingLeft(), location[1] + view.getPaddingTop());
            imgRect.set(bounds);
        }
        return new Info(rect, imgRect, view.getScaleType());
    }

    /** Grows from where the picture stood to fill this view. */
    public void animaFrom(Info info) {
        mScale = 1f;
        animate(info, true, null);
    }

    /** Shrinks back to where the picture stood, then runs done. */
    public void animaTo(Info info, Runnable done) {
        animate(info, false, done);
    }

    private void animate(Info info, boolean in, final Runnable done) {
        float fromScale = 1f;
        float dx = 0;
        float dy = 0;
        // Without an Info, or before layout, the animation uses scale 1 with no offset, so the
        // view stays in place, or returns to 1x when going out from a zoomed state.
        if (info != null && getWidth() > 0 && getHeight() > 0) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // The smaller ratio shrinks this view onto the picture's rectangle: a 300x200 picture
            // over a 1080x1920 view gives min(0.278, 0.104), about 0.104.
            fromScale = Math.min(info.mImgRect.width() / getWidth(), info.mImgRect.height() / getHeight());
            // Scaling uses the default centre pivot, so only the centres need to line up: dx and
            // dy move this view's centre onto the picture's centre.
            dx = info.mImgRect.centerX() - (location[0] + getWidth() / 2f);
            dy = info.mImgRect.centerY() - (location[1] + getHeight() / 2f);
        }
        // Going in starts at the picture's scale and offset and ends at 1 with no offset; going
        // out starts at the current scale and translation, so a zoomed picture shrinks from where
        // it is.
        float startScale = in ? fromScale : getScaleX();
        float endScale = in ? 1f : fromScale;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", startScale, endScale),
                ObjectAnimator.ofFloat(this, "scaleY", startScale, endScale),
                ObjectAnimator.ofFloat(this, "translationX", in ? dx : getTranslationX(), in ? 0 : dx),
                ObjectAnimator.ofFloat(this, "translationY", in ? dy : getTranslationY(), in ? 0 : dy));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After going out, the view is put back at scale 1 with no offset so it can be
                // reused; going in already ends there.
                if (!in) {
                    setScaleX(1f);
                    setScaleY(1f);
                    setTranslationX(0);
                    setTranslationY(0);
                    mScale = 1f;
                }
                if (done != null) {
                    done.run();
                }
            }
        });
        set.start();
    }
}
