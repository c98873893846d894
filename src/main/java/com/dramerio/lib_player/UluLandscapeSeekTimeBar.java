/*
 * Draws a horizontally scrolling 24-hour timeline and lets the user drag it to choose a time of
 * day in milliseconds. The chosen time is held in mUpMilliseconds and is always shown at the
 * horizontal centre of the view: millisecond2Scroll and scroll2Millisecond convert between that
 * time and the view's scrollX. Each onDraw recomputes the geometry, fills recorded segments from
 * mSeekTimeList as bands, draws ticks and hour labels, and places the centre marker. Touches go
 * first to onTouchEvent, which reports prepare, execute and result to an OnTouchToMoveListener,
 * and then to a GestureDetector whose onScroll moves the time and whose onDoubleTap switches
 * between two zoom levels.
 */
package com.dramerio.lib_player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dramerio.play.support.BUtils;
import com.dramerio.play.support.DateUtils;
import com.dramerio.play.support.L;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * for video play seek time bar
 */
public class UluLandscapeSeekTimeBar extends View {
    private static String TAG = "__UluSeekTimeBar";

    /**
     * Zoom level, toggled by double tap between 1 (144 ticks of 10 minutes) and 2 (1440 ticks of
     * one minute); initDefaultV2 and drawTimeAndLineV2 branch on it.
     */
    private int mDisMultiple = 1;
    /**
     * initDefaultV2 also uses this value as the pixel gap between adjacent ticks, so the timeline
     * is 2880 px wide at zoom 1 and 28800 px at zoom 2.
     */
    private static final int DEFAULT_LINE_SPACE = 20; //日期画线与文字的间隔
    private static final int DEFAULT_SHORT_LINE_COUNT = 144;
    private static final int DEFAULT_SHORT_LINE_COUNT_V2 = 1440;
    private static final int DEFAULT_SHORT_LINE_HEIGHT = 10;
    private static final int DEFAULT_LONG_LINE_COUNT = 24;
    private static final int DEFAULT_LONG_LINE_HEIGHT = 20;
    private static final int DEFAULT_LONG_MINUTE = 60;
    private static final int DEFAULT_SHORT_MINUTE = 10;
    private static final int Alpha_100 = 255;
    private static final int Alpha_50 = 127;
    private static final int Alpha_0 = 0;

    /**
     * One day in seconds; drawSeekTime uses it to turn whole seconds into pixels.
     */
    private static final long SECONDS_24 = 24 * 60 * 60;
    public static final long MILLISECONDS_24  = SECONDS_24 * 1000;

    private static final int FONT_SIZE = 20;

    private int mUpLineYStart;
    private int mDownLongLineYStart;
    private int mDownShortLineYStart;
    private int mainLineY;

    private float mViewWidth;
    private float mViewHeight;
    private float mTotalWidth;
    /**
     * Pixel distance between two adjacent ticks; tick s is drawn at x = s * mSingleWidth.
     */
    private float mSingleWidth;
    private float mMoveMinUnit;
    private Paint mPaint;
    private int fontTotalHeight;
    private int mainLineHeight = 300;
    /**
     * Flat pairs of start and end, so the list must have an even length: drawSeekTime reads index
     * i+1 for every even i.
     */
    private ArrayList<Long> mSeekTimeList = new ArrayList<>(); //单位:毫秒
    /**
     * The selected time of day, kept in 0..MILLISECONDS_24 by moveTimeToPoint and
     * repairUpMillisecond.
     */
    private long mUpMilliseconds; //单位:毫秒
    /**
     * End of the last segment that drawSeekTime processed; repairUpMillisecond caps dragging at
     * this value.
     */
    public long mLastSeekMilliseconds = 0; //单位:毫秒
    private Context mContext;
    private OnTouchToMoveListener mTouchToMoveListener;
    /**
     * When false, onTouchEvent consumes every event without moving the bar or calling the
     * listener.
     */
    private boolean mTouchable = true;
    /**
     * Set once onScroll has moved the bar, so ACTION_UP only reports a result after a real drag.
     */
    private boolean isScroll = false;
    private int FLING_MIN_DISTANCE = 100;
    private int FLING_MIN_VELOCITY = 0;
    private long mSelectDate;
    private TextView mTimeTag;
    private GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which raises the scroll position
            // and so moves to a later time. At zoom 1 one pixel is 86400000 / 2880 = 30000 ms, so
            // a 30 px drag moves 15 minutes.
            L.d(TAG, "onScroll()->" + distanceX + ", " + millisecond2Scroll(mUpMilliseconds));
            isScroll = true;
            // The new time is found by converting the current time to a scroll offset, adding the
            // drag distance and converting back, then clamping.
            mUpMilliseconds = scroll2Millisecond(millisecond2Scroll(mUpMilliseconds) + distanceX);
            repairUpMillisecond();
            if(mTimeTag != null) {
                mTimeTag.setVisibility(VISIBLE);
                mTimeTag.setText(DateUtils.createTime(mUpMilliseconds));
            }
            scrollTo((int)millisecond2Scroll(mUpMilliseconds), getScrollY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(mTimeTag != null) {
                mTimeTag.setVisibility(VISIBLE);
            }
            // Only logs the direction; the fling does not move the bar, and returning false leaves
            // the event unhandled.
            if ((Math.abs(e1.getX() - e2.getX()) > FLING_MIN_DISTANCE) && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
                if (e1.getX() > e2.getX()) {
                    L.d(TAG, "onFling()->Left," + (e1.getX() - e2.getX()) + ", " + Math.abs(velocityX));
                } else {
                    L.d(TAG, "onFling()->Right," + (e2.getX() - e1.getX()) + ", " + Math.abs(velocityX));
                }
            }
            if(mTimeTag != null) {
                mTimeTag.setVisibility(GONE);
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Cycles 1 → 2 → 1; the geometry is rebuilt and the view re-scrolled so the same time
            // stays centred at the new scale.
            mDisMultiple ++;
            if(mDisMultiple > 2) {
                mDisMultiple = 1;
            }
            initDefaultV2();
            scrollTo((int)millisecond2Scroll(mUpMilliseconds), getScrollY());
            return true;
        }
    };

    public UluLandscapeSeekTimeBar(Context context) {
        this(context, null);
    }

    public UluLandscapeSeekTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initPaint();
        mGestureDetector = new GestureDetector(mContext,onGestureListener);
        // Before the first layout, width and total width are 0, so this scroll is 0; onDraw
        // applies the real offset once sizes are known.
        mUpMilliseconds = DateUtils.UTC2Hms(Calendar.getInstance().getTimeInMillis());
        moveTimeToPoint(mUpMilliseconds);
    }

    public void setTimeTag(TextView timeTag) {
        // A null tag is ignored, so once set, the tag cannot be cleared through this method.
        if(timeTag != null) {
            mTimeTag = timeTag;
        }
    }

    public void setOnTouchToMoveListener(OnTouchToMoveListener touchToMoveListener) {
        mTouchToMoveListener = touchToMoveListener;
    }

    public void setSelectedDate(long selectTime) {
        mSelectDate = selectTime;
    }

    public void clearPlayTime() {
        mSeekTimeList.clear();
    }

    public ArrayList<Long> getPlayTime() {
        return mSeekTimeList;
    }

    /**
     * The caller's list is kept as is, not copied, so clearPlayTime, addPlayTime and getPlayTime
     * all work on that same list.
     */
    public void setPlayTime(ArrayList<Long> timeList) {
        mSeekTimeList = timeList;
    }

    /**
     * The list is flat pairs [start, end, ...]. After appending, the pair with the largest end is
     * moved to the tail. For example [0,10,50,80,20,30] becomes [0,10,20,30,50,80], so
     * drawSeekTime leaves mLastSeekMilliseconds at 80.
     */
    public void addPlayTime(ArrayList<Long> timeList) {
        mSeekTimeList.addAll(timeList);
        long postTime = -1;
        long preTime = 1;
        int index = -1;
        if (mSeekTimeList != null &&  mSeekTimeList.size() > 2) {
            // Strict comparison, so when two pairs share the largest end the first one is moved. A
            // list holding a single pair is left unchanged because of the size check above.
            for(int i=1; i<= mSeekTimeList.size()-1;i+=2) {
                if(postTime < mSeekTimeList.get(i)) {
                    postTime = mSeekTimeList.get(i);
                    preTime = mSeekTimeList.get(i-1);
                    index = i;
                }
            }
            if(index > 0) {
                // Removing at index-1 twice deletes the start and then the end, which has shifted
                // into that slot.
                mSeekTimeList.remove(index-1);
                mSeekTimeList.remove(index-1);
            }
            mSeekTimeList.add(preTime);
            mSeekTimeList.add(postTime);
        }
    }

    /**
     * Unlike repairUpMillisecond, this clamps only to one day and does not apply the last-segment
     * cap.
     */
    public void moveTimeToPoint(long time) { //time: 单位:毫秒
        if (time < 0) {
            mUpMilliseconds = 0;
        } else if (time > MILLISECONDS_24) {
            mUpMilliseconds = MILLISECONDS_24;
        } else {
            mUpMilliseconds = time;
        }
        scrollTo((int)millisecond2Scroll(mUpMilliseconds), getScrollY());
        invalidate();
    }

    private float millisecond2Scroll(long millisecond) {
        // Subtracting half the view width makes the given time land at the view's centre rather
        // than its left edge. Example: zoom 1, width 1000, noon → 43200000 * 2880 / 86400000 − 500
        // = 940.
        return (float)millisecond * mTotalWidth / MILLISECONDS_24 - mViewWidth / 2;
    }

    private long scroll2Millisecond(float scroll) {
        return (long)((scroll + mViewWidth / 2) * MILLISECONDS_24 / mTotalWidth);
    }

    /**
     * Called after each drag step to keep the dragged time within one day and, on the selected
     * day, within the recorded segments.
     */
    private void repairUpMillisecond() {
        if (mUpMilliseconds < 0) {
            mUpMilliseconds = 0;
        } else if (mUpMilliseconds > MILLISECONDS_24) {
            mUpMilliseconds = MILLISECONDS_24;
        }
        // mLastSeekMilliseconds is set in drawSeekTime. A value of 0 means no
        // segment was drawn, so there is no upper limit.
        if(mLastSeekMilliseconds != 0) {
            Calendar cal = Calendar.getInstance();
            DateUtils.UTC2Hms(cal);
            // The cap applies only when DateUtils.equalSameDay reports mSelectDate on the same day
            // as the calendar after DateUtils.UTC2Hms.
            if(mLastSeekMilliseconds < mUpMilliseconds && DateUtils.equalSameDay(mSelectDate, cal.getTimeInMillis())) {
                mUpMilliseconds = mLastSeekMilliseconds;
            }
        }
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#5C6163"));
        mPaint.setTextSize(dip2px(mContext, 12));
    }

    private int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    private void initDefault() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        mSingleWidth = mViewWidth / DEFAULT_LONG_LINE_COUNT * (float)mDisMultiple;
        mTotalWidth = mSingleWidth * DEFAULT_SHORT_LINE_COUNT;
        mMoveMinUnit = mSingleWidth * 2;
    }

    private void initDefaultV2() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        mSingleWidth = mViewWidth / DEFAULT_LONG_LINE_COUNT;
        // The width-based value is replaced, so tick spacing is a fixed 20 px whatever the view
        // width.
        mSingleWidth = DEFAULT_LINE_SPACE;
        if(mDisMultiple == 1) {
            mTotalWidth = mSingleWidth * DEFAULT_SHORT_LINE_COUNT;
        } else {
            mTotalWidth = mSingleWidth * DEFAULT_SHORT_LINE_COUNT_V2;
        }
        mMoveMinUnit = mSingleWidth * 2;
    }

    private void getControlHeight() {
        // Guarded by fontTotalHeight, so these positions are computed on the first draw only. The
        // values that remain are: top ticks from y=0, bottom ticks ending at the view's height,
        // the band centred at half the height, and the band as tall as the view.
        if (fontTotalHeight == 0) {
            mPaint.setTextSize(FONT_SIZE);
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            fontTotalHeight = (int) (fontMetrics.bottom - fontMetrics.top);
            // Label height from the top of the font to its descent plus 2 px, with text size 20
            // px.
            fontTotalHeight = (int)(Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
            mUpLineYStart = fontTotalHeight + DEFAULT_LINE_SPACE - 5;
            mainLineHeight = (int)(mViewHeight - mUpLineYStart);
            mUpLineYStart = 0;
            mainLineHeight = (int)mViewHeight;
            mDownLongLineYStart = mUpLineYStart + (int)mViewHeight-DEFAULT_LONG_LINE_HEIGHT;
            mDownShortLineYStart = mUpLineYStart + (int)mViewHeight-DEFAULT_SHORT_LINE_HEIGHT;
            mainLineY = mUpLineYStart + (int)mViewHeight / 2;
        }
    }

    private void drawSeekTime(Canvas canvas) { //绘制录像时间
        // Reset each frame so the cap in repairUpMillisecond reflects only what this frame draws;
        // with fewer than two entries it stays 0 and no cap applies.
        mLastSeekMilliseconds = 0;
        if(mSeekTimeList == null || mSeekTimeList.size() < 2) {
            return;
        }
        // Pixels per second. Milliseconds are first cut to whole seconds by long division, so at
        // zoom 1 a pair 3600000..7200000 draws from x=120 to x=240.
        float vx = mTotalWidth / SECONDS_24;
        for(int i=0; i<mSeekTimeList.size(); i+=2) {
            float lastX = mSeekTimeList.get(i) / 1000 * vx;
            float nextX = mSeekTimeList.get(i+1) / 1000 * vx;
            mLastSeekMilliseconds = mSeekTimeList.get(i+1);
            // The loop stops at the first segment that reaches or passes the timeline's end,
            // leaving mLastSeekMilliseconds at that segment's end.
            if(drawTime(canvas, lastX, nextX, Color.parseColor("#80FF860D"), Alpha_50)) {
                return;
            }
        }
    }

    private boolean drawTime(Canvas canvas, float lastX, float nextX, int color, int alpha) { //绘制录像时间
        mPaint.setColor(color);
        // This replaces the alpha carried in the colour, so segments always draw at half opacity.
        mPaint.setAlpha(alpha);
        // A horizontal line with a stroke as thick as the view height fills the whole height as a
        // band.
        mPaint.setStrokeWidth(mainLineHeight);
        // Returns true to tell drawSeekTime to stop: a segment starting at or after the end is
        // skipped, and one crossing the end is clipped to mTotalWidth.
        if(lastX >= mTotalWidth) {
            return true;
        } else if(nextX > mTotalWidth) {
            canvas.drawLine(lastX, mainLineY, mTotalWidth, mainLineY, mPaint);
            return true;
        } else {
            canvas.drawLine(lastX, mainLineY, nextX, mainLineY, mPaint);
        }
        return false;
    }

    private void drawTimeAndLine(Canvas canvas) { //绘制时间轴
        mPaint.setStrokeWidth(1.0f);
        for (int s = 0; s <= DEFAULT_SHORT_LINE_COUNT; s++) {
            if (s % DEFAULT_SHORT_MINUTE == 0) {
                mPaint.setColor(Color.parseColor("#bababa"));
                int hour = s/DEFAULT_SHORT_MINUTE;
                String time = (hour < 10 ? "0" + hour : hour + "") + ":00";
                canvas.drawText(time, -mPaint.measureText(time) / 2 + (s)*mSingleWidth, fontTotalHeight, mPaint);
            }
            mPaint.setColor(Color.WHITE);
            if (s % DEFAULT_SHORT_MINUTE == 0) {
                mPaint.setStrokeWidth(3.0f);
                canvas.drawLine(s * mSingleWidth, mUpLineYStart, s * mSingleWidth, mUpLineYStart + DEFAULT_LONG_LINE_HEIGHT, mPaint);
                canvas.drawLine(s * mSingleWidth, mDownLongLineYStart, s * mSingleWidth, mDownLongLineYStart + DEFAULT_LONG_LINE_HEIGHT, mPaint);
            } else {
                mPaint.setStrokeWidth(2.0f);
                canvas.drawLine(s * mSingleWidth, mUpLineYStart, s * mSingleWidth, mUpLineYStart + DEFAULT_SHORT_LINE_HEIGHT, mPaint);
                canvas.drawLine(s * mSingleWidth, mDownShortLineYStart, s * mSingleWidth, mDownShortLineYStart+DEFAULT_SHORT_LINE_HEIGHT, mPaint);
            }
        }
    }

    private void drawTimeAndLineV2(Canvas canvas) { //绘制时间轴
        mPaint.setStrokeWidth(1.0f);

        // Number of ticks: 144 at zoom 1, 1440 at zoom 2; the loop includes the closing tick, so
        // 145 or 1441 are drawn.
        int split = DEFAULT_SHORT_LINE_COUNT;
        if(mDisMultiple == 2) {
            split = DEFAULT_SHORT_LINE_COUNT_V2;
        }
        mPaint.setColor(Color.WHITE);
        for (int s = 0; s <= split; s++) {
            switch(mDisMultiple) {
                case 1:
                    // At zoom 1 every sixth tick is an hour, so s=60 gives the label 10:00.
                    if (s % (DEFAULT_SHORT_MINUTE  - 4) == 0) {
                        int hour = s/(DEFAULT_SHORT_MINUTE - 4);
                        String sign = (hour < 10 ? "0" + hour : hour + "") + ":00";
                        drawAllLineName(canvas, s, sign);
                    }
                    drawAllLine(canvas, s, DEFAULT_SHORT_MINUTE - 4);
                    break;
                case 2:
                    // At zoom 2 every tenth tick is labelled with hours and minutes; s=130 gives
                    // 02:10, and minute 0 prints as 00.
                    if (s % (DEFAULT_SHORT_MINUTE) == 0) {
                        int hour = s/DEFAULT_LONG_MINUTE;
                        int minute = s%DEFAULT_LONG_MINUTE;
                        String sign = (hour < 10 ? "0" + hour : hour + "") + ":" + (minute == 0 ? "00" : minute);
                        drawAllLineName(canvas, s, sign);
                    }
                    drawAllLine(canvas, s, DEFAULT_SHORT_MINUTE);
                    break;
            }
        }
    }

    private void drawAllLineName(Canvas canvas, int s, String txt) {
        mPaint.setAlpha(Alpha_100);
        // The label is centred horizontally on the tick and drawn slightly below the band's middle
        // line.
        canvas.drawText(txt, -mPaint.measureText(txt) / 2 + (s)*mSingleWidth, mainLineY+fontTotalHeight / 4, mPaint);
    }
    private void drawAllLine(Canvas canvas, int s, int minute) {
        mPaint.setAlpha(Alpha_50);
        // Ticks on a labelled interval get 20 px marks at top and bottom; the rest get 10 px
        // marks.
        if (s % minute == 0) {
            mPaint.setStrokeWidth(2.0f);
            canvas.drawLine(s * mSingleWidth, mUpLineYStart, s * mSingleWidth, mUpLineYStart + DEFAULT_LONG_LINE_HEIGHT, mPaint);
            canvas.drawLine(s * mSingleWidth, mDownLongLineYStart, s * mSingleWidth, mDownLongLineYStart + DEFAULT_LONG_LINE_HEIGHT, mPaint);
        } else {
            mPaint.setStrokeWidth(1.0f);
            canvas.drawLine(s * mSingleWidth, mUpLineYStart, s * mSingleWidth, mUpLineYStart + DEFAULT_SHORT_LINE_HEIGHT, mPaint);
            canvas.drawLine(s * mSingleWidth, mDownShortLineYStart, s * mSingleWidth, mDownShortLineYStart + DEFAULT_SHORT_LINE_HEIGHT, mPaint);
        }
    }

    private void drawSelectLine(Canvas canvas) { //绘制时间选中线
        // The bitmap is decoded and stretched to the band height on each draw; its x keeps the
        // marker centred in the visible area whatever the scroll.
        Bitmap bitmapLine = BitmapFactory.decodeResource(getResources(), R.drawable.player_v3_seekbar_line);
        int bitmapLineW = bitmapLine.getWidth();
        int bitmapLineH = mainLineHeight;
        bitmapLine = BUtils.zoomBitmap(bitmapLine, bitmapLineW, bitmapLineH);
        canvas.drawBitmap(bitmapLine, (float)(getScrollX() + mViewWidth / 2-bitmapLineW/2), mUpLineYStart, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is recomputed every frame so a size change or zoom change takes effect on the
        // next draw.
        canvas.drawColor(Color.parseColor("#B2000000"));
        initDefaultV2();
        getControlHeight();
        drawSeekTime(canvas);
        drawTimeAndLineV2(canvas);
        drawSelectLine(canvas);
        // Re-applies the scroll after the geometry is rebuilt, so the selected time stays centred.
        scrollTo((int)millisecond2Scroll(mUpMilliseconds), getScrollY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!mTouchable) {
            return true;
        }
        // These listener calls run before the gesture detector sees the event, so onTouchToExecute
        // reports the time from the previous move, not this one.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchToMoveListener != null) {
                    mTouchToMoveListener.onTouchToPrepare(mUpMilliseconds);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isScroll) {
                    isScroll = false;
                    if(mTimeTag != null) {
                        mTimeTag.setVisibility(GONE);
                    }
                    if (mTouchToMoveListener != null) {
                        mTouchToMoveListener.onTouchToResult(mUpMilliseconds);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchToMoveListener != null && isScroll) {
                    // Called only once a drag has begun, so a tap without movement produces no
                    // execute call.
                    mTouchToMoveListener.onTouchToExecute(mUpMilliseconds);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A drag taken over by a parent reports nothing, and the next tap starts afresh.
                isScroll = false;
                if (mTimeTag != null) {
                    mTimeTag.setVisibility(GONE);
                }
                break;
        }
        mGestureDetector.onTouchEvent(event);
        // Always true, so this view keeps the whole gesture stream even when touch is disabled.
        return true;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    /**
     * Receives the selected time in milliseconds at touch down, during a drag, and when a drag
     * ends.
     */
    public interface OnTouchToMoveListener {
        void onTouchToPrepare(long millisecond);
        void onTouchToExecute(long millisecond);
        void onTouchToResult(long millisecond);
    }
}
