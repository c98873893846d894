package com.dramerio.upb.module.me.adapter;

import android.content.Context;

import com.ralrelia.lib_core.row.BenzRowRecyclerViewAdapter;
import com.ralrelia.lib_core.util.BenzIs;
import com.dramerio.upb.module.me.bean.ParentStatisticsResponse;
import com.dramerio.upb.module.me.row.StatisticsDetailRow;
import com.dramerio.upb.row.EmptyRow;

import java.util.ArrayList;

public class StatisticsDetailAdapter extends BenzRowRecyclerViewAdapter {

    private OnDeleteListener mListener;

    public StatisticsDetailAdapter(Context context, OnDeleteListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     * Rebuilds all rows on every call. A null or empty list gives one EmptyRow. Otherwise there is
     * one row per entry, and each can request deletion by parent_id.
     */
    public void render(ArrayList<ParentStatisticsResponse.DataBean.ListBean> list) {
        mExRowRepo.clear();

        if (BenzIs.getInstance().isEmpty(list)) {
            mExRowRepo.addLast(new EmptyRow(mContext));
        } else {

            for (int i = 0; i < list.size(); i++) {
                mExRowRepo.addLast(new StatisticsDetailRow(mContext, list.get(i), mListener));
            }
        }
        notifyDataSetChanged();
    }

    public interface OnDeleteListener {
        void delete(String parentId);
    }

}
