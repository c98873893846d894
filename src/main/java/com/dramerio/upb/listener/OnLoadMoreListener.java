package com.dramerio.upb.listener;

/**
 * Paging of a list whose last row is the more-row.
 */
public interface OnLoadMoreListener {
    /**
     * Whether there is a next page to load.
     */
    boolean showMoreView();

    void loadMore();
}
