/*
 * Shows a list of LiveTime entries followed by an add row, and rebuilds all rows whenever setData
 * is called. Every LiveRow and the LiveAddRow share one listener for edit, add and delete events,
 * and each LiveRow also gets the SlideRecyclerView.
 */
package com.dramerio.upb.module.me.adapter;

import android.content.Context;

import com.ralrelia.lib_core.row.BenzRowRecyclerViewAdapter;
import com.dramerio.upb.R;
import com.dramerio.upb.module.me.bean.LiveTime;
import com.dramerio.upb.module.me.row.LiveAddRow;
import com.dramerio.upb.module.me.row.LiveRow;
import com.dramerio.upb.row.SpaceRow;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.view.SlideRecyclerView;

import java.util.ArrayList;

public class LiveAdapter extends BenzRowRecyclerViewAdapter {

    private ArrayList<LiveTime> mLiveTimes;
    private OnItemEventListener mListener;
    private SlideRecyclerView mRecyclerView;

    public LiveAdapter(Context context, OnItemEventListener listener, SlideRecyclerView recyclerView) {
        super(context);
        mListener = listener;

        mLiveTimes = new ArrayList<>();

        mRecyclerView = recyclerView;
    }

    public void setData(ArrayList<LiveTime> liveTimes) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not alter the rows until setData runs again.
        mLiveTimes.clear();
        mLiveTimes.addAll(liveTimes);

        render();
    }

    private void render() {

        mExRowRepo.clear();

        mExRowRepo.addLast(new SpaceRow(mContext, CommonUtil.dip2px(mContext, 21), mContext.getColor(R.color.white)));

        // Two entries give seven rows: 21dp spacer, entry 0, 0.5dp line, entry 1, 21dp spacer, add
        // row, 21dp spacer. With no entries, only the spacers and the add row remain.
        for (int i = 0; i < mLiveTimes.size(); i++) {

            if (i != 0) {
                mExRowRepo.addLast(new SpaceRow(mContext, CommonUtil.dip2px(mContext, 0.5f), mContext.getColor(R.color.line)));
            }

            // The index passed is the position in mLiveTimes, not the adapter position, which the
            // spacer rows shift.
            mExRowRepo.addLast(new LiveRow(mContext, mLiveTimes.get(i), i, i > 0, mListener, mRecyclerView));
        }

        mExRowRepo.addLast(new SpaceRow(mContext, CommonUtil.dip2px(mContext, 21), mContext.getColor(R.color.white)));
        mExRowRepo.addLast(new LiveAddRow(mContext, mListener));

        mExRowRepo.addLast(new SpaceRow(mContext, CommonUtil.dip2px(mContext, 21), mContext.getColor(R.color.white)));

        notifyDataSetChanged();
    }

    public interface OnItemEventListener {
        void editItem(int position, boolean start);

        void addItem();

        void deleteItem(int position);
    }

}
