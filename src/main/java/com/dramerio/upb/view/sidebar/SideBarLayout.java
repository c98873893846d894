package com.dramerio.upb.view.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * The letter bar beside a sorted list: touching a letter tells the listener, and scrolling the
 * list marks the letter of its first row.
 */
public class SideBarLayout extends FrameLayout {
    private final SortView mSortView;

    public interface OnSideBarLayoutListener {
        void onSideBarScrollUpdateItem(String word);
    }

    public SideBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSortView = new SortView(context, null);
        int width = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(mSortView, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public SortView getSortView() {
        return mSortView;
    }

    public void setSideBarLayout(OnSideBarLayoutListener listener) {
        mSortView.setOnWordTouchListener(listener::onSideBarScrollUpdateItem);
    }

    public void onItemScrollUpdateText(String word) {
        mSortView.setSelected(word);
    }
}
