/*
 * Gives each grid cell left, right and top offsets so every column gets the same width and each
 * gap between cells equals the space.
 */
package com.dramerio.upb.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid of spanCount columns: none at the outer edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mSpanCount;

    public SpaceItemDecoration(int space, int spanCount) {
        mSpace = space;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;
        // Left and right split the gap by column: with space 30 and 3 columns, column 0 gets 0 and
        // 20, column 1 gets 10 and 10, and column 2 gets 20 and 0, so neighbours add up to 30.
        outRect.left = column * mSpace / mSpanCount;
        outRect.right = mSpace - (column + 1) * mSpace / mSpanCount;
        // Cells in the first row get no top gap.
        outRect.top = position >= mSpanCount ? mSpace : 0;
    }
}
