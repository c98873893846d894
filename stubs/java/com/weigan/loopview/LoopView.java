/*
 * Stand-in for LoopView, the wheel picker, which no registry serves: a small working wheel with the
 * members that LiveSettingActivity calls. Dragging turns it; on release it settles on the nearest
 * item and tells the listener; a cancelled drag changes nothing.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private List<String> mItems = new ArrayList<>();
    private int mCurrent;
    private float mOffset;
    private float mLastY;
    private OnItemSelectedListener mListener;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(18 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = 40 * density;
    }

    public void setItems(List<String> items) {
        mItems = items;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        if (position >= 0 && position < mItems.size()) {
            mCurrent = position;
            mOffset = 0;
            invalidate();
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /** The wheel turns round: the item after the last is the first. */
    private int wrap(int index) {
        int size = mItems.size();
        return ((index % size) + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (mItemHeight * VISIBLE_ITEMS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        float center = getHeight() / 2f;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            float y = center + i * mItemHeight + mOffset;
            mPaint.setColor(i == 0 && mOffset == 0 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            canvas.drawText(mItems.get(wrap(mCurrent + i)), getWidth() / 2f, y + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the drag stays with the wheel, not with a sheet or list around it
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // an unfinished drag is dropped: the wheel stays where it was
                mOffset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mOffset += event.getY() - mLastY;
                // dragging down brings earlier items to the middle
                mCurrent = wrap(mCurrent - Math.round(mOffset / mItemHeight));
                mOffset = 0;
                invalidate();
                if (mListener != null) {
                    mListener.onItemSelected(mCurrent);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
