package com.dramerio.upb.view.photo;

import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Where a picture stands on the screen: the view's rectangle, the picture's rectangle inside it and
 * its scale type, so a PhotoView can grow from it and shrink back to it.
 */
public class Info {
    final RectF mRect = new RectF();
    final RectF mImgRect = new RectF();
    ImageView.ScaleType mScaleType;

    public Info(RectF rect, RectF imgRect, ImageView.ScaleType scaleType) {
        mRect.set(rect);
        mImgRect.set(imgRect);
        mScaleType = scaleType;
    }
}
