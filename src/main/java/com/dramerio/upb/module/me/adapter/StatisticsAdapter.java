/*
 * Builds the statistics screen as rows: a summary row from the whole data object, then, when
 * data.list is present, a ranking header and one item row per entry.
 */
package com.dramerio.upb.module.me.adapter;

import android.content.Context;

import com.ralrelia.lib_core.row.BenzRowRecyclerViewAdapter;
import com.dramerio.upb.module.me.bean.VipStatisticsResponse;
import com.dramerio.upb.module.me.row.StatisticsItemRow;
import com.dramerio.upb.module.me.row.StatisticsRankRow;
import com.dramerio.upb.module.me.row.StatisticsTopRow;

public class StatisticsAdapter extends BenzRowRecyclerViewAdapter {

    private OnItemEventListener mListener;

    public StatisticsAdapter(Context context, OnItemEventListener listener) {
        super(context);
        mListener = listener;
    }

    public void render(VipStatisticsResponse.DataBean data) {

        mExRowRepo.clear();

        mExRowRepo.addLast(new StatisticsTopRow(mContext, data));

        // A null list shows just the summary; an empty list still adds the ranking header, with no
        // items below it.
        if (data.list != null) {
            mExRowRepo.addLast(new StatisticsRankRow(mContext));

            for (int i = 0; i < data.list.size(); i++) {
                // The number passed starts at 1, so the entry at index 2 gets 3.
                mExRowRepo.addLast(new StatisticsItemRow(mContext, i + 1, data.list.get(i), mListener));
            }
        }

        notifyDataSetChanged();
    }

    public interface OnItemEventListener{
        void itemClick(String classId, String className);
    }
}
