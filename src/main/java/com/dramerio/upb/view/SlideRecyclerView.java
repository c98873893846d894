/*
 * Lets a row be swiped left to reveal its last child as a menu, by scrolling the row's content
 * sideways. onInterceptTouchEvent records where a touch starts and takes over the gesture once it
 * is mostly horizontal and the row has a visible menu. onTouchEvent then scrolls the row with the
 * finger and, on release, snaps it open or shut. mOpenItem holds the one open row, and closeMenu
 * resets it on a down over another row or on an adapter change.
 */
package com.dramerio.upb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose rows slide left to show a menu: a row's last child, laid out past its
 * right edge (the delete button). One row is open at a time; touching another, or a change of the
 * data, closes it.
 */
public class SlideRecyclerView extends RecyclerView {
    private final int mTouchSlop;
    /**
     * mTouchedItem is the row under the last down event; mOpenItem is the row whose menu is fully
     * open, or null.
     */
    private ViewGroup mTouchedItem;
    private ViewGroup mOpenItem;
    private float mDownX, mDownY;
    /**
     * The touched row's scroll at the down, so dragging a row that is already open continues from
     * its open offset.
     */
    private int mStartScroll;
    private boolean mSliding;

    public SlideRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // Only onChanged closes the menu; item-range notifications such as insertions or removals
        // leave it as it is.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    closeMenu();
                }
            });
        }
    }

    private static int menuWidth(ViewGroup item) {
        // A row without a second child has no menu, and a width of 0 stops any slide.
        if (item == null || item.getChildCount() < 2) {
            return 0;
        }
        View menu = item.getChildAt(item.getChildCount() - 1);
        // A hidden menu counts as width 0, so that row cannot slide.
        return menu.getVisibility() == VISIBLE ? menu.getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                View child = findChildViewUnder(e.getX(), e.getY());
                // A row that is not a ViewGroup cannot hold a menu and is treated as no row.
                mTouchedItem = child instanceof ViewGroup ? (ViewGroup) child : null;
                if (mOpenItem != null && mOpenItem != mTouchedItem) {
                    closeMenu();
                }
                mStartScroll = mTouchedItem == null ? 0 : mTouchedItem.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - mDownX;
                // A slide starts only when the move passes the touch slop, is more horizontal than
                // vertical and the row has a menu; any other move falls through to normal list
                // scrolling.
                if (mTouchedItem != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(e.getY() - mDownY)
                        && menuWidth(mTouchedItem) > 0) {
                    mSliding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mSliding) {
            return super.onTouchEvent(e);
        }
        int width = menuWidth(mTouchedItem);
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Dragging left raises the scroll: on a closed row, a finger moved 40 px left
                // gives 40, and the result is clamped between 0 and the menu width.
                int scroll = (int) (mStartScroll + mDownX - e.getX());
                mTouchedItem.scrollTo(Math.max(0, Math.min(width, scroll)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSliding = false;
                // Past half the menu width the row snaps open: with a 160 px menu, 81 opens and 80
                // closes.
                if (mTouchedItem.getScrollX() > width / 2) {
                    openMenu();
                } else {
                    mTouchedItem.scrollTo(0, 0);
                }
                break;
        }
        return true;
    }

    /** Opens the menu of the row last touched. */
    public void openMenu() {
        if (mTouchedItem != null) {
            mTouchedItem.scrollTo(menuWidth(mTouchedItem), 0);
            mOpenItem = mTouchedItem;
        }
    }

    public void closeMenu() {
        if (mOpenItem != null) {
            mOpenItem.scrollTo(0, 0);
            mOpenItem = null;
        }
    }
}
