/*
 * A Glide transformation. transform centre-crops the picture to the requested size and draws it
 * through a bitmap shader as a rounded rectangle. It then paints a radius-by-radius square over
 * each excepted corner with the same shader, which fills that corner's cutout back in.
 * updateDiskCacheKey folds the radius and the four flags into Glide's cache key, so each
 * combination is cached on its own.
 */
package com.dramerio.upb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation: centre-crops the picture and rounds its corners by a radius in pixels;
 * setExceptCorner keeps chosen corners square.
 */
public class CornerTransform extends BitmapTransformation {
    private final float mRadius;
    private boolean mExceptLeftTop, mExceptRightTop, mExceptLeftBottom, mExceptRightBottom;

    public CornerTransform(Context context, float radius) {
        mRadius = radius;
    }

    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        mExceptLeftTop = leftTop;
        mExceptRightTop = rightTop;
        mExceptLeftBottom = leftBottom;
        mExceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // The output has the cropped size and ARGB_8888, so the rounded-off corners can be
        // transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader and the output have the same size, so each pixel of the picture lands in its
        // own place wherever a shape is drawn.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float w = source.getWidth();
        float h = source.getHeight();
        // For example, with a 200×100 picture and a radius of 16, each corner is rounded with a
        // 16-pixel radius and the area outside the curve stays transparent.
        canvas.drawRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, paint);
        if (mExceptLeftTop) {
            canvas.drawRect(0, 0, mRadius, mRadius, paint);
        }
        if (mExceptRightTop) {
            // In that example this repaints the square from (184, 0) to (200, 16) with the
            // picture, making the top-right corner square again.
            canvas.drawRect(w - mRadius, 0, w, mRadius, paint);
        }
        if (mExceptLeftBottom) {
            canvas.drawRect(0, h - mRadius, mRadius, h, paint);
        }
        if (mExceptRightBottom) {
            canvas.drawRect(w - mRadius, h - mRadius, w, h, paint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // In the example, a radius of 16 with only the top-left corner excepted gives
        // "CornerTransform16.0truefalsefalsefalse". Any change of radius or flags gives a
        // different key, so Glide does not reuse a bitmap cached for other settings.
        messageDigest.update(("CornerTransform" + mRadius + mExceptLeftTop + mExceptRightTop
                + mExceptLeftBottom + mExceptRightBottom).getBytes(StandardCharsets.UTF_8));
    }
}
