/*
 * Turns a class statistics list into rows of a row-based RecyclerView adapter and rebuilds them
 * all on each render call. A null or empty list yields a single EmptyRow. Otherwise a 6dp white
 * spacer comes first, followed by one StatisticsClassRow per entry.
 */
package com.dramerio.upb.module.me.adapter;

import android.content.Context;

import com.ralrelia.lib_core.row.BenzRowRecyclerViewAdapter;
import com.ralrelia.lib_core.util.BenzIs;
import com.dramerio.upb.R;
import com.dramerio.upb.module.me.bean.ClassStatisticsResponse;
import com.dramerio.upb.module.me.row.StatisticsClassRow;
import com.dramerio.upb.row.EmptyRow;
import com.dramerio.upb.row.SpaceRow;
import com.dramerio.upb.util.CommonUtil;

import java.util.ArrayList;

public class ClassStatisticsAdapter extends BenzRowRecyclerViewAdapter {

    private OnItemEventListener mListener;

    public ClassStatisticsAdapter(Context context, OnItemEventListener listener) {
        super(context);
        mListener = listener;
    }

    public void render(ArrayList<ClassStatisticsResponse.DataBean.ListBean> list) {
        // Dropping the old rows first keeps repeated render calls from stacking lists.
        mExRowRepo.clear();

        if (BenzIs.getInstance().isEmpty(list)) {
            mExRowRepo.addLast(new EmptyRow(mContext));
        } else {

            mExRowRepo.addLast(new SpaceRow(mContext, CommonUtil.dip2px(mContext, 6), mContext.getColor(R.color.white)));

            for (int i = 0; i < list.size(); i++) {
                // Each row gets the listener, so taps report a child_id through itemClick.
                mExRowRepo.addLast(new StatisticsClassRow(mContext, list.get(i), mListener));
            }
        }
        notifyDataSetChanged();
    }

    public interface OnItemEventListener {
        void itemClick(String childId);
    }

}
