/*
 * Draws a vertical list of index words, each in an equal slice of the view's height, and
 * highlights the selected one. A touch or drag maps its y position to a slice and selects that
 * word, telling the listener only when the selection changes. setSelected does the same
 * highlighting without notifying, which the side bar uses to mark the word of the list's first
 * row.
 */
package com.dramerio.upb.view.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters of the side bar, top to bottom; touching one selects it.
 */
public class SortView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mWords = new ArrayList<>();
    private String mSelected;
    private OnWordTouchListener mListener;

    interface OnWordTouchListener {
        void onWordTouch(String word);
    }

    public SortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWordList(List<String> words) {
        mWords = words;
        invalidate();
    }

    void setOnWordTouchListener(OnWordTouchListener listener) {
        mListener = listener;
    }

    void setSelected(String word) {
        mSelected = word;
        invalidate();
    }

    private float wordHeight() {
        // Each word gets an equal share: 26 words in 520 px give 20 px each; an empty list gives
        // 0, which onTouchEvent guards against.
        return mWords.isEmpty() ? 0 : (float) getHeight() / mWords.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = wordHeight();
        for (int i = 0; i < mWords.size(); i++) {
            mPaint.setColor(mWords.get(i).equals(mSelected) ? Color.parseColor("#5577FF") : Color.parseColor("#999999"));
            // The text is centred across the width, with its baseline at the slice centre plus a
            // third of the text size: slice index 2 of 20 px slices with 12 px text draws at 40 +
            // 10 + 4 = 54.
            canvas.drawText(mWords.get(i), getWidth() / 2f, height * i + height / 2 + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mWords.isEmpty() || getHeight() == 0) {
            return false;
        }
        // A y of 75 with 20 px slices gives index 3; touches above or below the view clamp to the
        // first or last word.
        int index = Math.max(0, Math.min(mWords.size() - 1, (int) (event.getY() / wordHeight())));
        String word = mWords.get(index);
        // Moves that stay within one slice do not notify again.
        if (!word.equals(mSelected)) {
            setSelected(word);
            if (mListener != null) {
                mListener.onWordTouch(word);
            }
        }
        return true;
    }
}
